/*
 * Turns the end of a drag on the controller's seek bar into a remote seek; the other two callbacks
 * do nothing.
 */
package com.dralerex.meecast.ui;

import android.os.RemoteException;
import android.widget.SeekBar;

import com.dralerex.meecast.common.Logger;
import com.dralerex.meecast.ui.customize.SeekBarWithText;

class ControllerSeekBarListener implements SeekBarWithText.OnSeekBarChangedListener {
    final ControllerActivity activity;

    ControllerSeekBarListener(ControllerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) throws RemoteException {

        // Progress is a percentage, so the position is duration times progress over 100,
        // multiplied first in long arithmetic: duration 200000 at progress 40 gives 80000.
        long seek = (activity.seekBar.getDuration() * seekBar.getProgress()) / 100;
        activity.controller.seekTo(seek);
        Logger.error("ControllerActivity", "this is the method for SeekBar Listener");

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }
}
