/*
 * Dialog button handler that has the activity request the permission again, then dismisses its
 * permission dialog.
 */
package com.dralerex.meecast.ui;

import android.content.DialogInterface;

class PermissionRetryListener implements DialogInterface.OnClickListener {
    final AndroidOPermissionActivity activity;

    PermissionRetryListener(final AndroidOPermissionActivity androidOPermissionActivity) {
        this.activity = androidOPermissionActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.requestPermission();
        activity.permissionDialog.dismiss();
    }
}
