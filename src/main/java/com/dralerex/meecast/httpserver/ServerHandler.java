/*
 * Handler that drives the HTTP server's lifecycle for HttpServerService. Message 2 starts the
 * server. Message 1 checks whether the server is alive and either re-posts itself after 10 seconds
 * or posts 2 to restart it.
 */
package com.dralerex.meecast.httpserver;

import android.os.Handler;
import android.os.Message;

class ServerHandler extends Handler {

    final HttpServerService service;

    ServerHandler(HttpServerService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // check every 10 seconds whether the server is still running
                if (service.server.isAlive()) {
                    service.logMessage("HttpServer is alive");
                    service.handler.sendEmptyMessageDelayed(1, 10000);
                } else {
                    service.logMessage("HttpServer is stopped ");
                    service.handler.sendEmptyMessage(2);
                }
                break;
            case 2:
                service.startServer();
                break;
            default:
                break;
        }
    }

}
