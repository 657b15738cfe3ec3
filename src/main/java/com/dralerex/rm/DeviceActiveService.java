/*
 * Background service that initializes the native activation code, then checks activation status on
 * start and again whenever a connectivity broadcast finds a connected network. The work is handed
 * to an ActiveHandler, which shares this service's handler, mcCode and retryCount. onCreate must
 * set mcCode and create the handler before the first check is posted, because ActiveHandler reads
 * both. Binding returns a Binder that exposes status and registration to clients.
 */
package com.dralerex.rm;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;

public class DeviceActiveService extends Service {
	private Context context = null;
	private NetworkChangedReceiver networkReceiver = null;
	Handler handler = null;
	McCode mcCode = null;
	/**
	 * Counts retry attempts; ActiveHandler increments it and multiplies it into the delay before
	 * the next check.
	 */
	int retryCount = 0;
		
	@Override
	public IBinder onBind(Intent intent) {
		return new ActiveServiceBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		context = this.getApplicationContext();
		mcCode = new McCode();
		mcCode.initMeecast();
		
		registerNetworkReceiver();
		createHandler();
		sendCheckMessage();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterNetworkReceiver();
		// Drops pending checks and retries so that no message runs after the service is gone.
		handler.removeCallbacksAndMessages(null);
	}
	
	private void registerNetworkReceiver() {
		networkReceiver = new NetworkChangedReceiver();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, filter);
	}
	
    public class ActiveServiceBinder extends IDeviceActiveService.DeviceActiveServiceStub {

		@Override
		public int sendCommand(int aCmd, String aStrCmd) {
			return 0;
		}

		@Override
		public int getRegisterResult() {
			// Each call triggers another native registration rather than reading a stored result.
			return (mcCode != null) ? mcCode.registerMeecast() : 0;
		}
  
		@Override
		public int getDeviceStatus() {
			return (mcCode != null) ? mcCode.getMeecastStatus() : 0;
		}
    }
    
    private void sendCheckMessage() {
		handler.sendEmptyMessage(2);
    }
    
	private void unregisterNetworkReceiver() {
		unregisterReceiver(networkReceiver);
	}
	
	private boolean isNetworkConnected(Context context) {		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo= cm.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}
	
    public class NetworkChangedReceiver extends BroadcastReceiver {
    	
		@Override
		public void onReceive (Context context, Intent intent) {
			// Uses the service's application context, not the receiver's argument; a check is
			// posted only when the active network is connected.
			if (isNetworkConnected(DeviceActiveService.this.context)) {
				sendCheckMessage();
			}
		}
	}
    
    @SuppressLint("HandlerLeak")
	private void createHandler() {
    	handler = new ActiveHandler(this);
    }
}
