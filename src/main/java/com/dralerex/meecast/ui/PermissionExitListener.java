/*
 * Dialog button handler that reports denial to the static permissionCallback when one is set, then
 * dismisses the activity's permission dialog and finishes the activity.
 */
package com.dralerex.meecast.ui;

import android.content.DialogInterface;

class PermissionExitListener implements DialogInterface.OnClickListener {
    final AndroidOPermissionActivity activity;

    PermissionExitListener(final AndroidOPermissionActivity androidOPermissionActivity) {
        this.activity = androidOPermissionActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (AndroidOPermissionActivity.permissionCallback != null) {
            AndroidOPermissionActivity.permissionCallback.onPermissionDenied();
        }
        activity.permissionDialog.dismiss();
        activity.finish();
    }
}
