package com.dralerex.meecast.ui;

import android.os.Handler;
import android.widget.Toast;

import com.dralerex.meecast.R;

class SaveSuccessRunnable implements Runnable {

        final IptvEditActivity editActivity;

        SaveSuccessRunnable(IptvEditActivity editActivity){
              this.editActivity = editActivity;
        }

        @Override
        public void run() {
              Toast.makeText(editActivity, R.string.save_successfully, Toast.LENGTH_SHORT).show();
              // The activity closes only when finishAfterSave is set, one second after the toast;
              // new Handler() needs a looper on the calling thread.
              if (editActivity.finishAfterSave)
                        new Handler().postDelayed(new FinishActivityRunnable(this), 1000);
        }
}
