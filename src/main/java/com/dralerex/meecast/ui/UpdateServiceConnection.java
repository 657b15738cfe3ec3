/*
 * Handles the update service binding for UpdateActivity. On connect, it stores the remote
 * interface in the activity, starts an update check and updates the activity's progress and status
 * views; on disconnect, it drops the interface.
 */
package com.dralerex.meecast.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;

import com.dralerex.meecast.R;
import com.dralerex.meecast.update.IUpdate;

class UpdateServiceConnection implements ServiceConnection {
    final UpdateActivity activity;

    UpdateServiceConnection(UpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The activity's updateService is non-null only between connect and disconnect.
        this.activity.updateService = IUpdate.Stub.asInterface(service);
        try {
            // Progress and the checking status are shown before the remote call. A RemoteException
            // hides the progress and shows the failure instead.
            this.activity.checkProgress.setVisibility(View.VISIBLE);
            this.activity.statusText.setText(this.activity.getString(R.string.update_status_checking));
            this.activity.updateService.checkUpdate();
        } catch (RemoteException e) {
            e.printStackTrace();
            this.activity.checkProgress.setVisibility(View.GONE);
            this.activity.statusText.setText(this.activity.getString(R.string.st_connect_failed));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared so the activity stops using a binder whose hosting process has gone away.
        this.activity.updateService = null;
    }
}
