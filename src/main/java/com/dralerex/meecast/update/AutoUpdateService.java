/*
 * Bound service that runs the update flow: check for a newer version, download its apk, then
 * install it. Binder calls only post message codes to a handler (1 to check, 3 to download), so
 * the work runs on the thread that created the service. Results come back as further messages:
 * VersionCheckCallback posts 2 with the check result, which is broadcast, and
 * DownloadStatusCallback posts 4 after a verified download, which starts ApkInstaller. The
 * UpdateInfo from the last check that found a newer version is kept in state and supplies the
 * expected MD5 for the download.
 */
package com.dralerex.meecast.update;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import app.config.AppConfig;

/**
 * Service for auto updating.
 *
 */
public class AutoUpdateService extends Service {
    /**
     * Replaced by a new VersionCheckCallback on each check.
     */
    private UpdateCheckListener updateCallback = null;
    Context context = null;
    UpdateState state = new UpdateState(); // update state
    /**
     * Handler() binds to the looper of the thread creating the service, the main thread, so calls
     * from binder threads and from the tasks' background threads all run there, where
     * AsyncTask.execute is also called.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new UpdateHandler(this);

    /**
     * Update state class.
     *
     */
    public class UpdateState {
        public UpdateInfo info = null; //update info of the newer version
        public int status = 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new UpdateBinder();
    }

    /**
     * Update binder class.
     *
     * Check updates and download and install it.
     */
    public class UpdateBinder extends IUpdate.Stub {
        @Override
        public void checkUpdate() {
            handler.sendEmptyMessage(1);
        }

        @Override
        public void downloadUpdate() {
            handler.sendEmptyMessage(3);
        }

        @Override
        public int getVersion() {
            // Returns a fixed 0; nothing is computed.
            return 0;
        }

        @Override
        public void installUpdate() {
            // download the new version; DownloadStatusCallback installs it once its md5 matches
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this.getApplicationContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    final void installUpdate() {
        ApkInstaller installer = new ApkInstaller(context);
        installer.install(context);
    }

    /**
     * Check if new version exist.
     */
    final void startCheck() {
        createCallback(); // create update info parser
        UpdateCheckTask task = new UpdateCheckTask(context, updateCallback);
        task.execute("start");
    }

    /**
     * Start download task.
     */
    final void startDownload() {
        ApkDownloadTask task = new ApkDownloadTask(context);
        task.setDownloadUrl(AppConfig.getApkUrl());
        task.setStartOffset(0);
        task.setApkPath(AppConfig.getApkPath());
        task.setListener(new DownloadStatusCallback(this));
        // Needs state.info set by an earlier check that found a newer version; the URL and path
        // come from AppConfig, and only the MD5 comes from the check result.
        task.setExpectedMd5(state.info.getMd5());
        task.start();
    }

    private void createCallback() {
        updateCallback = new VersionCheckCallback(this);
    }

    void dispatchCheckResult(Message msg) {
        // arg1 is 1 when VersionCheckCallback found a newer version, 0 otherwise.
        boolean hasNewVer = msg.arg1 == 1;
        broadcastResult(hasNewVer);
    }

    private void broadcastResult(boolean hasNewVer) {
        Intent intent = new Intent();
        intent.setAction("com.dralerex.meecast.bc.update");
        Bundle bundle = new Bundle();

        // VerName and VerMsg are added only when a newer version exists, so receivers should read
        // NeedUpdate first.
        if (hasNewVer) {
            bundle.putString("VerName", state.info.getVerName());
            bundle.putString("VerMsg", state.info.getMessage());
        }
        bundle.putInt("NeedUpdate", hasNewVer ? 1 : 0);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }
}
