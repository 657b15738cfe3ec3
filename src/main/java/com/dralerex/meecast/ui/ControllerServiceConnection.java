/*
 * Binding callback that hands the controller service's binder to VideoPreviewActivity as an
 * IControllerService proxy and clears it on disconnect.
 */
package com.dralerex.meecast.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dralerex.meecast.IControllerService;

class ControllerServiceConnection implements ServiceConnection {
    final VideoPreviewActivity activity;

    ControllerServiceConnection(final VideoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        activity.controllerService = IControllerService.Stub.asInterface(iBinder);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Cleared so that callers stop using a dead binder; every caller null-checks
        // controllerService before use.
        activity.controllerService = null;
    }
}
