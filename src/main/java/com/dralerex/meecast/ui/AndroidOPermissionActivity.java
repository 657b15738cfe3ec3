/*
 * Opens the system "install unknown apps" setting for this package as soon as it is created, then
 * checks the setting when the user returns. If installs are allowed it calls the static
 * permissionCallback and finishes. Otherwise it shows a dialog whose retry and exit buttons are
 * handled by PermissionRetryListener and PermissionExitListener. permissionCallback is static and
 * shared, so it has to be set before this activity starts for the grant to be reported.
 */
package com.dralerex.meecast.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.dralerex.meecast.BaseActivity;
import com.dralerex.meecast.R;

/**
 * Asks for the "install unknown apps" permission (Android 8.0 and later) and reports the result
 * through the static callback set by the installer.
 */
@TargetApi(Build.VERSION_CODES.O)
public class AndroidOPermissionActivity extends BaseActivity {

    /**
     * onActivityResult ignores results that do not carry this request code.
     */
    private static final int REQ_INSTALL_PERMISSION = 1;

    public static PermissionCallback permissionCallback;

    AlertDialog permissionDialog;

    void requestPermission() {
        Uri packageUri = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        startActivityForResult(intent, REQ_INSTALL_PERMISSION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermission();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQ_INSTALL_PERMISSION) {
            return;
        }
        // The decision comes from the package manager rather than from resultCode, so it follows
        // the setting as it actually stands.
        if (getPackageManager().canRequestPackageInstalls()) {
            if (permissionCallback != null) {
                permissionCallback.onPermissionGranted();
            }
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.install_permission_title));
            builder.setMessage(getString(R.string.install_permission_content));
            builder.setPositiveButton(getString(R.string.install_permission_retry), new PermissionRetryListener(this));
            builder.setNegativeButton(getString(R.string.install_permission_exit), new PermissionExitListener(this));
            permissionDialog = builder.create();
            // Only its two buttons close the dialog.
            permissionDialog.setCancelable(false);
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.show();
        }
    }
}
