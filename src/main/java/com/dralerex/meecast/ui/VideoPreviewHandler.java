/*
 * Runs the preview screen's periodic work on the main thread, switching on message.what between
 * the local progress refresh, remote status updates and the remote heartbeat loop.
 */
package com.dralerex.meecast.ui;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.dralerex.meecast.client.PlayerStatus;
import com.dralerex.meecast.common.AppState;

class VideoPreviewHandler extends Handler {
    final VideoPreviewActivity activity;

    VideoPreviewHandler(final VideoPreviewActivity activity) {
        this.activity = activity;
    }

    // 0: local progress tick, 1: remote status update, 2: remote poll, 3: stop polling
    @Override
    public void handleMessage(android.os.Message message) {
        switch (message.what) {
            case 0:
                activity.updateProgress();
                break;
            case 1:
                PlayerStatus ps = (PlayerStatus) message.obj;
                // Statuses older than the last applied timestamp are dropped; one with an equal
                // timestamp is still applied.
                if (AppState.getInstance().getTimestamp() <= ps.getTimestamp()) {
                    activity.updateStatus(ps);
                    AppState.getInstance().setTimestamp(ps.getTimestamp());
                }
                break;
            case 2: {
                try {
                    if (activity.controllerService != null) {
                        activity.controllerService.heartbeat();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Reschedules itself every 300 ms whether or not the heartbeat succeeded; only
                // message 3 or clearing the queue ends the loop.
                activity.handler.sendEmptyMessageDelayed(2, 300);
                break;
            }
            case 3:
                activity.handler.removeMessages(2);
                AppState.getInstance().setState(false);
                break;
        }
    }
}
