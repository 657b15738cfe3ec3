/*
 * Logging front end whose calls all go to one private method that discards every message, so
 * nothing reaches the system log.
 */
package com.dralerex.meecast.common;

import android.util.Log;

public class Logger {

    public static void debug(String text) {
        log(Log.DEBUG, null, text);
    }

    public static void error(String tag, String text) {
        log(Log.ERROR, tag, text);
    }

    public static void debug(String tag, String text) {
        log(Log.DEBUG, tag, text);
    }

    // 日志输出已关闭，不做任何处理
    private static void log(int priority, String tag, String text) {
    }
}
