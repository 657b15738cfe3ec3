/*
 * Keeps a MediaFileServer on port 18085 running inside an Android service. onCreate builds the
 * server and posts message 2 to a ServerHandler, which calls startServer. startServer starts the
 * server and posts message 1 ten seconds later. Each message 1 then either re-posts itself while
 * the server is alive or posts 2 to restart it. Status lines go through logMessage, which
 * timestamps them and appends them on a new thread via LogRunnable.
 */
package com.dralerex.meecast.httpserver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.dralerex.meecast.MainActivity;
import com.dralerex.meecast.MyApplication;
import com.dralerex.meecast.R;
import com.dralerex.meecast.common.AppUtils;
import com.dralerex.meecast.common.Logger;

import java.io.IOException;

public class HttpServerService extends Service {

    /**
     * Created in onCreate; the handler reads it directly on every liveness check.
     */
    MediaFileServer server = null;
    /**
     * Read by LogRunnable on its own thread when log lines are appended; it is set before the
     * first posted message is handled.
     */
    Context appContext = null;

    @SuppressLint("HandlerLeak")
    Handler handler = new ServerHandler(this);

    @Override
    public IBinder onBind(Intent intent) {
        // Returns a bare Binder, so bound clients get no methods to call; the service is driven
        // only by its own handler.
        return new Binder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        server = new MediaFileServer(getApplicationContext(), 18085);
        appContext = getApplicationContext();
        // Posting message 2 runs startServer through the handler, the same path the liveness check
        // uses for restarts.
        handler.sendEmptyMessage(2);

        //注册通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only on API 26 and up, because buildNotification uses NotificationChannel, which
            // exists from that level; id 1 identifies the ongoing notification.
            startForeground(1, buildNotification());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.error("HttpServerService", "the HttpServerService is destroy");
        // Pending checks and restarts are dropped before stopping; otherwise a queued message 1
        // would find the server dead and post 2 to start it again.
        handler.removeCallbacksAndMessages(null);
        if (server != null) {
            server.stop();
            logMessage("HttpServer stop");
        }
    }

    final void startServer() {
        try {
            server.start();
            logMessage("HttpServer start");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Scheduled even when start failed, so a failed start is retried: the check sees the
        // server not alive and posts message 2, giving about one attempt every 10 seconds.
        handler.sendEmptyMessageDelayed(1, 10000);
    }

    final void logMessage(String message) {
        StringBuilder sb = new StringBuilder();
        // The timestamp is joined to the message with no separator.
        sb.append(AppUtils.currentDateTime());
        sb.append(message);
        // Each message gets its own short-lived thread, so the append stays off the caller's
        // thread.
        new Thread(new LogRunnable(this, sb)).start();
    }

    private Notification buildNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity.
        PendingIntent intent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        // IMPORTANCE_MIN and disabled vibration keep the required foreground notification as quiet
        // as possible.
        NotificationChannel channel = new NotificationChannel("meecast001",
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_MIN);
        channel.enableVibration(false);
        final NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
        return new Notification.Builder(getApplicationContext(),
                "meecast001")
                .setContentTitle("MeeCast")
                .setContentText(
                        MyApplication.getAppContext().getString(R.string.meecast_is_running))
                .setContentIntent(intent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .build();
    }
}
