package com.dralerex.meecast.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.dralerex.meecast.R;
import com.dralerex.meecast.common.Logger;
import com.dralerex.meecast.ui.AndroidOPermissionActivity;

import java.io.File;

import app.config.AppConfig;

/**
 * Class for installing the downloaded apk.
 */
public class ApkInstaller {

    /**
     * Package-private so InstallPermissionCallback can use it for the later install and the toast;
     * it may differ from the context passed to install().
     */
    Context context = null;

    /**
     * Constructor for installer
     * @param context Application context
     */
    public ApkInstaller(Context context) {
        this.context = context;
    }

    /**
     * Install apk without FileProvider, used below API 24.
     * @param context Application context
     */
    private void installWithViewIntent(Context context) {
        File file = new File(AppConfig.getApkPath());
        if (!file.exists()) {
            Logger.error("Installer", "install failed, file not exist!");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK is required because the service passes its application context, and starting an
        // activity from a non-activity context needs this flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Install apk using FileProvider.
     * @param context Application context
     */
    final void installWithFileProvider(Context context) {
        File file = new File(AppConfig.getApkPath());
        if (!file.exists()) {
            Logger.error("Installer", "install failed, file not exist!");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority from R.string.file_provider must match a provider declared in the
        // manifest, and the file must lie under a path that provider shares, or getUriForFile
        // throws IllegalArgumentException.
        Uri apkUri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider), file);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without this grant the installer activity cannot open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Install apk.
     * @param context Application context
     */
    public void install(Context context) {
        Logger.debug("Installer", "======================================================");
        Logger.debug("Installer", "install new apk");
        Logger.debug("Installer", "======================================================");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            installWithViewIntent(context);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            installWithFileProvider(context);
        } else if (context.getPackageManager().canRequestPackageInstalls()) {
            installWithFileProvider(context);
        } else {
            // The callback travels through a static field, because the Intent starting the
            // activity carries no object reference.
            AndroidOPermissionActivity.permissionCallback = new InstallPermissionCallback(this);
            Intent intent = new Intent(context, AndroidOPermissionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
