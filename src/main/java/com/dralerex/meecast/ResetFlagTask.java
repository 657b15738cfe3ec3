/*
 * TimerTask that clears MainActivity's static exitPending flag when its timer fires, running on
 * the timer's thread.
 */
package com.dralerex.meecast;

import java.util.TimerTask;

class ResetFlagTask extends TimerTask {

    final MainActivity activity;

    ResetFlagTask(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.exitPending = false;
    }
}
