package com.dralerex.meecast.update;

/**
 * Listener for the result of an update check.
 */
public interface UpdateCheckListener {
    void onCheckResult(int type, boolean success, String updateInfoJson);
}
