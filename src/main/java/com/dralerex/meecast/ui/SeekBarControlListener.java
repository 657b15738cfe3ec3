/*
 * Listener for the remote player's seek bar: it raises the activity's seeking flag while the thumb
 * is dragged and, on release, asks the controller service to seek.
 */
package com.dralerex.meecast.ui;

import android.os.RemoteException;
import android.widget.SeekBar;

class SeekBarControlListener implements SeekBar.OnSeekBarChangeListener {
    final VideoPreviewActivity activity;

    SeekBarControlListener(final VideoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        activity.seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.seeking = false;
        int progress = seekBar.getProgress();
        // Progress is read as a percentage of mediaDuration; with 200000 and progress 40, the
        // remote seek goes to 80000.
        long position = activity.mediaDuration * progress / 100;
        try {
            if (activity.controllerService != null) {
                activity.controllerService.seekTo(position);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
