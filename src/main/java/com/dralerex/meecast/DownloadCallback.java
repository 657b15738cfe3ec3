/*
 * Reacts to a DownloadManager download on behalf of the splash screen. Success and failure take
 * the same path: each sets configLoaded and, only if delayElapsed is already true, sends message 0
 * to the splash handler. Progress reports are ignored.
 */
package com.dralerex.meecast;

import com.dralerex.meecast.common.DownloadManager;
import com.dralerex.meecast.common.Logger;

import java.io.File;

class DownloadCallback implements DownloadManager.DownloadListener {

    final SplashActivity activity;

    DownloadCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(File file) {
        Logger.error("SplashActivity", "文件下载成功");

        activity.configLoaded = true;

        if (activity.delayElapsed) {
            activity.splashHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onFailure() {
        Logger.error("SplashActivity", "文件下载失败");

        activity.configLoaded = true;

        if (activity.delayElapsed) {
            activity.splashHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onProgress(int progress) {

    }
}
