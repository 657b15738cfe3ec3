/*
 * Turns download messages into listener calls on the thread of the Looper it was created on, and
 * records the outcome in the preference "xml_suc": false on code 0 and true on code 2. Progress
 * messages only reach the listener. With a null listener the call is skipped, but the preference
 * is still written.
 */
package com.dralerex.meecast.common;

import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * 下载数据处理
 */
class DownloadHandler extends Handler {

    /**
     * 管理器
     */
    final DownloadManager manager;

    DownloadHandler(DownloadManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // 失败
            case 0:
                if (manager.listener != null) {
                    manager.listener.onFailure();
                }
                AppUtils.putPref("xml_suc", false);
                break;
            case 1:
                if (manager.listener != null) {
                    manager.listener.onProgress((int) msg.obj);
                }
                break;
            case 2:
                if (manager.listener != null) {
                    manager.listener.onSuccess((File) msg.obj);
                }
                AppUtils.putPref("xml_suc", true);
                break;
        }
    }

}
