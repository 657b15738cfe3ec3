/*
 * Runs on ApkDownloadTask's background thread and forwards only status 1, a finished download
 * whose MD5 matched, as handler message 4, which installs the apk; other codes are dropped.
 */
package com.dralerex.meecast.update;

/**
 * Download status callback.
 *
 */
class DownloadStatusCallback implements DownloadListener {
    final AutoUpdateService service;

    DownloadStatusCallback(AutoUpdateService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(int status) {
        // 1: download finished and md5 matched
        if (status == 1) {
            service.handler.sendEmptyMessage(4);
        }
    }
}
