/*
 * Stand-in for the Bugly crash-report SDK (com.tencent.bugly:crashreport). The real SDK sends crash
 * reports to Tencent's servers; this one contacts nothing and only logs that it was initialised.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i("CrashReport", "crash-report stand-in for app id " + appId + " (debug " + isDebug + "): nothing is sent");
    }
}
