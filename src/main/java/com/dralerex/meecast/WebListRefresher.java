/*
 * Runnable that logs a line and reloads the web fragment's website list through loadWebsites(true,
 * false); activity.webFragment must be non-null when it runs.
 */
package com.dralerex.meecast;

import com.dralerex.meecast.common.Logger;

class WebListRefresher implements Runnable {

    final MainActivity activity;

    WebListRefresher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Logger.error("MainActivity", "refresh the web list");
        activity.webFragment.loadWebsites(true, false);
    }
}
