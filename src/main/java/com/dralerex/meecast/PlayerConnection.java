/*
 * Keeps activity.remoteModel in step with the binding: connecting stores the binder converted
 * through IDeviceActiveService.DeviceActiveServiceStub.asInterface, and disconnecting clears it to
 * null, which users of the field must handle.
 */
package com.dralerex.meecast;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dralerex.rm.IDeviceActiveService;

class PlayerConnection implements ServiceConnection {

    final MainActivity activity;

    PlayerConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.remoteModel = IDeviceActiveService.DeviceActiveServiceStub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.remoteModel = null;
    }
}
