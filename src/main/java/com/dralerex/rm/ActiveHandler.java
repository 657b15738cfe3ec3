/*
 * Drives the activation retry loop on the service's handler: message 2 checks status, and message
 * 1 registers, then schedules the next check with a growing delay.
 */
package com.dralerex.rm;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ActiveHandler extends Handler {
	final DeviceActiveService service;
	ActiveHandler(DeviceActiveService service) {
		this.service = service;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 2:
				//Send check message.
				if (service.mcCode.getMeecastStatus() == 128) {
					Log.d("DeviceActiveService", "Device is actived!");
				} else {
					service.handler.sendEmptyMessage(1);
				}
				break;
				
			case 1:
				service.mcCode.registerMeecast();
				
				// The delay grows by one minute per attempt, so the third retry waits 180000 ms;
				// after 10 retries no further check is scheduled.
				if (service.retryCount < 10) {
					service.retryCount = 1 + service.retryCount;
					service.handler.sendEmptyMessageDelayed(2, service.retryCount * 60 * 1000);
				} else {
					Log.e("DeviceActiveService", "Retry times is over flow.");	
				}
				
				break;
		}
	}
}
