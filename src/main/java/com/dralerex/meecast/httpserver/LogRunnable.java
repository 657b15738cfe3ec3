/*
 * Runnable that appends one prepared log line through AppUtils.appendLog, using the service's
 * application context.
 */
package com.dralerex.meecast.httpserver;

import com.dralerex.meecast.common.AppUtils;

class LogRunnable implements Runnable {

    final HttpServerService service;
    final StringBuilder message;

    LogRunnable(HttpServerService service, StringBuilder message) {
        this.service = service;
        this.message = message;
    }

    @Override
    public void run() {
        AppUtils.appendLog(service.appContext, message.toString());
    }
}
