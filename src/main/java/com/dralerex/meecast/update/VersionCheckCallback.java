/*
 * Turns UpdateCheckTask's result into handler message 2 for AutoUpdateService. arg1 is 1 only when
 * the parsed version code is greater than the installed one, e.g. 13 against 12 but not 12 against
 * 12, and the info is then kept in service.state for the download. Otherwise arg1 stays 0 and obj
 * holds a string resource text, except on malformed JSON, where obj stays null. The task calls
 * this on its background thread, so sendMessage hands the result to the service's handler.
 */
package com.dralerex.meecast.update;

import android.os.Message;

import com.dralerex.meecast.R;

import org.json.JSONException;

import app.config.AppConfig;

/**
 * Callback for the update check result.
 */
class VersionCheckCallback implements UpdateCheckListener {
    final AutoUpdateService service;

    VersionCheckCallback(AutoUpdateService service) {
        this.service = service;
    }

    @Override
    public void onCheckResult(int type, boolean success, String updateInfoJson) {
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = 0;

        if (success) {
            try {
                UpdateInfo info = new UpdateInfo().parseJson(updateInfoJson);

                // an empty answer gives no info (null): no newer version
                if (info != null && info.getVerCode() > AppConfig.getVersionCode(service.context)) {
                    msg.arg1 = 1;
                    service.state.info = info;
                } else {
                    msg.obj = service.getString(R.string.st_is_last_version);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else { // connect failed
            msg.obj = service.getString(R.string.st_connect_failed);
        }

        service.handler.sendMessage(msg);
    }
}
