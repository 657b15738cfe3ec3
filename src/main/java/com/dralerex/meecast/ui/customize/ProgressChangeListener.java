/*
 * Bridges the inner SeekBar's callbacks to the listener set on SeekBarWithText, updating the
 * floating label's text and color and the position text along the way.
 */
package com.dralerex.meecast.ui.customize;

import android.graphics.Color;
import android.os.RemoteException;
import android.widget.SeekBar;

import com.dralerex.meecast.common.AppUtils;

class ProgressChangeListener implements SeekBar.OnSeekBarChangeListener {
    final SeekBarWithText seekBarWithText;

    ProgressChangeListener(SeekBarWithText seekBarWithText) {
        this.seekBarWithText = seekBarWithText;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Without a client listener nothing is forwarded, and the label and position text are not
        // updated either.
        if (seekBarWithText.listener != null) {
            seekBarWithText.listener.onProgressChanged(seekBar, progress, fromUser);
            // Progress runs 0..100, so duration 120000 at progress 25 gives 30000 for both texts.
            long clickposition = seekBarWithText.duration * progress / 100;
            seekBarWithText.labelView.setText(AppUtils.formatDuration(clickposition));
            seekBarWithText.positionText.setText(AppUtils.formatDuration(clickposition));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBarWithText.listener != null) {
            seekBarWithText.listener.onStartTrackingTouch(seekBar);
            // The label is transparent at rest and turns white only while a drag is in progress.
            seekBarWithText.labelView.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            if (seekBarWithText.listener != null) {
                // The label is hidden before forwarding, so it disappears even if the remote seek
                // then throws.
                seekBarWithText.labelView.setTextColor(Color.TRANSPARENT);
                seekBarWithText.listener.onStopTrackingTouch(seekBar);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
