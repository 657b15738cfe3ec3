/*
 * Tracks the controller service binding: on connect it stores the binder, converted by
 * IControllerService.Stub.asInterface, in activity.serviceHandle, and on disconnect sets it back
 * to null, so users of that field must check for null.
 */
package com.dralerex.meecast;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ControllerConnection implements ServiceConnection {

    final MainActivity activity;

    ControllerConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.serviceHandle = IControllerService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceHandle = null;
    }
}
