/*
 * Runs on the controller activity's handler and dispatches three message codes: 1 applies a player
 * status, 2 sends a heartbeat and reschedules itself (ControllerActivityConnection starts this
 * loop on connect), and 3 stops the heartbeat and closes the screen.
 */
package com.dralerex.meecast.ui;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.dralerex.meecast.client.PlayerStatus;
import com.dralerex.meecast.common.AppState;

class ControllerHandler extends Handler {
    final ControllerActivity activity;

    ControllerHandler(ControllerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                PlayerStatus status = (PlayerStatus) message.obj;
                activity.isPlaying = status.getStatus() == 2;
                // Only strictly newer timestamps update the progress, so a reordered or repeated
                // packet with an equal or older timestamp is logged and ignored.
                if (activity.lastUpdateTime < status.getTimestamp()) {
                    activity.updateProgress(status);
                    activity.lastUpdateTime = status.getTimestamp();
                } else {
                    Log.d("ControllerActivity", "packet is old, pull it");
                }
                break;
            case 2:
                try {
                    activity.controller.heartbeat();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // The next heartbeat is queued 300 ms later even when the call throws, so the loop
                // keeps running.
                activity.handler.sendEmptyMessageDelayed(2, 300);
                break;
            case 3:
                // Pending heartbeats are removed first so none fires after the activity finishes.
                activity.handler.removeMessages(2);
                activity.setResult(1);
                AppState.getInstance().setState(false);
                activity.finish();
                break;
        }
    }
}
