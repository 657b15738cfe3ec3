/*
 * Receives AndroidOPermissionActivity's answer to ApkInstaller's request to install unknown apps:
 * when granted it installs through FileProvider using the installer's stored context, and when
 * denied it shows a short toast.
 */
package com.dralerex.meecast.update;

import android.widget.Toast;

import com.dralerex.meecast.R;
import com.dralerex.meecast.ui.PermissionCallback;

class InstallPermissionCallback implements PermissionCallback {
    final ApkInstaller installer;

    InstallPermissionCallback(ApkInstaller installer) {
        this.installer = installer;
    }

    @Override
    public void onPermissionGranted() {
        installer.installWithFileProvider(installer.context);
    }

    @Override
    public void onPermissionDenied() {
        Toast.makeText(installer.context, R.string.st_ins_dialog_setup, Toast.LENGTH_SHORT).show();
    }
}
