package com.dralerex.meecast.update;

import android.os.Handler;
import android.os.Message;

/**
 * Update handler, handles the update message stored in msg.what
 * by calling functions in {@link AutoUpdateService}.
 */
class UpdateHandler extends Handler {
    final AutoUpdateService owner;

    UpdateHandler(AutoUpdateService owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // check for a new version
                owner.startCheck();
                break;
            case 3: // download the new version
                owner.startDownload();
                break;
            case 2: // check finished
                owner.dispatchCheckResult(msg);
                break;
            case 4: // install the downloaded apk
                owner.installUpdate();
                break;
        }
    }
}
