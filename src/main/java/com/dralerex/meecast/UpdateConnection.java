/*
 * Keeps activity.updateService set while the update service is bound, and starts an update check
 * as soon as the connection arrives.
 */
package com.dralerex.meecast;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralerex.meecast.update.IUpdate;

class UpdateConnection implements ServiceConnection {

    final MainActivity activity;

    UpdateConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.updateService = IUpdate.Stub.asInterface(service);

        try {
            // Runs on every connection, including reconnects; a RemoteException is only printed,
            // and the stored handle stays in place.
            activity.updateService.checkUpdate();
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.updateService = null;
    }
}
