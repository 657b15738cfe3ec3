package com.dralerex.meecast.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dralerex.meecast.IControllerService;

/**
 * Binds the activity to the controller service and starts the heartbeat loop once the binder
 * arrives.
 */
class ControllerActivityConnection implements ServiceConnection {
    final ControllerActivity activity;

    ControllerActivityConnection(ControllerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Wrap the raw binder in the AIDL proxy so the activity can make remote calls on it.
        activity.controller = IControllerService.Stub.asInterface(service);
        // Message 2 is what ControllerHandler reschedules itself with, so this first send starts
        // the repeating heartbeat.
        activity.handler.sendEmptyMessage(2);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Drops the proxy when the service process goes away, and stops the heartbeat until
        // onServiceConnected starts it again.
        activity.controller = null;
        activity.handler.removeMessages(2);
    }
}
