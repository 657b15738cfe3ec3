/*
 * Splash screen that starts the packet receiver service, downloads a config file into the app's
 * files directory, and waits 2000 ms. It opens the next screen when that delay runs out with
 * configLoaded already true, or when splashHandler receives message 0; the next screen is either
 * NeedUpdateActivity or MainActivity.
 */
package com.dralerex.meecast;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.dralerex.meecast.common.AppUtils;
import com.dralerex.meecast.common.DownloadManager;
import com.dralerex.meecast.communication.PacketReceiverService;
import com.dralerex.meecast.ui.NeedUpdateActivity;

public class SplashActivity extends BaseActivity {
	boolean delayElapsed;
	boolean configLoaded;
	Handler splashHandler = new Handler(msg -> {
        switch (msg.what) {
            case 0:
                openNextScreen();
                break;
            default:
                break;
        }

        return false;
    });

	private void openNextScreen() {
		Intent intent = null;
		// The AppUtils.isBeforeCutoff check alone picks the update screen over the main screen.
		if (AppUtils.isBeforeCutoff()) {
			intent = new Intent(SplashActivity.this, NeedUpdateActivity.class);
		} else {
			intent = new Intent(SplashActivity.this, MainActivity.class);
		}
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When an existing task is only brought to the front, the splash closes at once without
		// restarting the service or the download.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) { //被带到前台时直接结束
			finish();
			return;
		}
		startService(new Intent(this, PacketReceiverService.class));
		downloadConfig();
		splashHandler.postDelayed(() -> {
            delayElapsed = true;
            if (configLoaded) {
                openNextScreen();
            }
        }, 2000);
	}

	private void downloadConfig() {
		final DownloadCallback dc = new DownloadCallback(this);
		DownloadManager.getInstance().download("http://www.media-share.example/apk/website/mee_web.xml", getFilesDir().getPath(), dc);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releasing the download manager and removing the delayed runnable keeps the next screen
		// from opening after this activity is destroyed.
		DownloadManager.getInstance().release();
        splashHandler.removeCallbacksAndMessages(null);
	}
}
