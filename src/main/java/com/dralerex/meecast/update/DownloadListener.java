/*
 * Receives ApkDownloadTask outcomes as integer codes: 1, 2, 4 or 8.
 */
package com.dralerex.meecast.update;

public interface DownloadListener {
    void onStatusChanged(int status);
}
