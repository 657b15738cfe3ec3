/*
 * When run, shows a short toast with the save_failed text over the edit activity. Showing a Toast
 * needs a thread with a looper.
 */
package com.dralerex.meecast.ui;

import android.widget.Toast;

import com.dralerex.meecast.R;

class SaveFailedRunnable implements Runnable {

        final IptvEditActivity editActivity;

        SaveFailedRunnable(IptvEditActivity editActivity){
            this.editActivity = editActivity;
        }

        @Override
        public void run() {
              Toast.makeText(editActivity, R.string.save_failed, Toast.LENGTH_SHORT).show();
        }
}
