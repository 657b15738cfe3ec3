/*
 * Value object for one published version, built field by field from update.xml and carried as JSON
 * text from UpdateCheckTask to VersionCheckCallback. toString writes seven keys, and parseJson
 * reads the same seven keys back into this instance and returns it, or returns null for null or
 * empty input.
 */
package com.dralerex.meecast.update;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo {
    private String verName = null;
    private int verCode = 0;
    private String message = null;
    private String url = null;
    private String md5 = null;
    private boolean silentUpgrade = false;
    private boolean force = false;

    public UpdateInfo parseJson(String jsonStr) throws JSONException {
        if (jsonStr == null || TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        JSONObject js = new JSONObject(jsonStr);

        // getString and getInt throw JSONException when a key is missing or VerCode is not a
        // number; fields assigned before the failing key keep their new values.
        verName = js.getString("VerName");
        verCode = js.getInt("VerCode");
        message = js.getString("Message");
        url = js.getString("URL");
        md5 = js.getString("MD5");
        // getString turns the boolean that toString wrote into "true" or "false" text, which
        // parseBoolean reads back.
        silentUpgrade = Boolean.parseBoolean(js.getString("SilentUpgrade"));
        force = Boolean.parseBoolean(js.getString("Force"));

        return this;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    @Override
    public String toString() {
        JSONObject js = new JSONObject();
        try {
            js.put("VerName", verName);
            js.put("VerCode", verCode);
            js.put("Message", message);
            js.put("URL", url);
            js.put("MD5", md5);
            js.put("SilentUpgrade", silentUpgrade);
            js.put("Force", force);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return js.toString();
    }

    public void setSilentUpgrade(boolean silentUpgrade) {
        this.silentUpgrade = silentUpgrade;
    }

    public int getVerCode() {
        return verCode;
    }

    public String getVerName() {
        return verName;
    }

    public String getMessage() {
        return message;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public String getMd5() {
        return md5;
    }
}
