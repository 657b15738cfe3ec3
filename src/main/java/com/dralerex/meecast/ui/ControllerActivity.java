/*
 * Full-screen, dialog-styled remote control for playback. onCreate wires the five buttons and the
 * seek bar, registers on the event bus and binds ControllerService through a
 * ControllerActivityConnection. Button clicks call reset, refresh, seekTo, pause and resume on the
 * controller field. Player status events arrive on the main thread and become handler messages for
 * ControllerHandler: what 1 carries the status, and what 3 stands for status codes 5 and 6. finish
 * and onDestroy both drop queued handler work and clear the paused flag in AppState.
 */
package com.dralerex.meecast.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dralerex.meecast.IControllerService;
import com.dralerex.meecast.R;
import com.dralerex.meecast.client.PlayerStatus;
import com.dralerex.meecast.common.AppState;
import com.dralerex.meecast.common.BusHelper;
import com.dralerex.meecast.communication.ControllerService;
import com.dralerex.meecast.ui.customize.SeekBarWithText;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ControllerActivity extends Activity implements View.OnClickListener {

      private ImageView btnUp;
      private ImageView btnDown;
      private ImageView btnLeft;
      private ImageView btnRight;
      private ImageView btnPlayPause;
      SeekBarWithText seekBar;

      /**
       * Each call on this interface catches RemoteException and only prints it, so a failed call
       * leaves the screen unchanged.
       */
      IControllerService controller;
      long lastUpdateTime;
      /**
       * Chooses between pause and resume for the play/pause button. Nothing in this class writes
       * it, and a click only swaps the icon.
       */
      boolean isPlaying;

      @SuppressLint("HandlerLeak")
      Handler handler = new ControllerHandler(this);
      private ServiceConnection connection;

      /**
       * Runs on every close, including the close from a touch outside the window. It then plays
       * the dialog exit animation with no enter animation.
       */
      @Override
      public void finish() {
            super.finish();
            AppState.getInstance().setPaused(false);
            handler.removeMessages(2);
            // Passing null removes every queued message and callback, not only those with what 2.
            handler.removeCallbacksAndMessages(null);
            overridePendingTransition(0, R.anim.dialog_exit);
      }

      @Override
      public void onClick(View v) {
            // seek step is 2% of the total duration
            long seekStep = 2L * seekBar.getDuration() / 100;
            // Example: for a duration of 600000 ms, the step above is 2 * 600000 / 100 = 12000 ms.
            long position = seekBar.getPosition();
            long dstPos = 0;
            switch (v.getId()) {
                  case R.id.btn_up:
                        try {
                              controller.reset();
                        } catch (RemoteException e) {
                              e.printStackTrace();
                        }
                        break;
                  case R.id.btn_down:
                        try {
                              controller.refresh();
                        } catch (RemoteException e) {
                              e.printStackTrace();
                        }
                        break;
                  case R.id.btn_left:
                        try {
                              // Clamps at zero. Position 5000 with a 12000 step seeks to 0, not to
                              // a negative time.
                              dstPos = position > seekStep ? position - seekStep : 0;
                              controller.seekTo(dstPos);
                        } catch (RemoteException e) {
                              e.printStackTrace();
                        }
                        break;
                  case R.id.btn_right:
                        dstPos = position + seekStep;
                        try {
                              // Past the end, the seek lands one second before the end: 595000 +
                              // 12000 = 607000 is not below 600000, so it seeks to 599000.
                              dstPos = dstPos < seekBar.getDuration() ? dstPos : seekBar.getDuration() - 1000;
                              controller.seekTo(dstPos);
                        } catch (RemoteException e) {
                              e.printStackTrace();
                        }
                        break;
                  case R.id.btn_play_pause:
                        try {
                              if (isPlaying) {
                                    controller.pause();
                                    // The icon changes only after the remote call returns, so a
                                    // RemoteException leaves the old icon in place.
                                    btnPlayPause.setBackgroundResource(R.drawable.icon_ctr_play_pause);
                              } else {
                                    controller.resume();
                                    btnPlayPause.setBackgroundResource(R.drawable.icon_ctr_pause);
                              }
                        } catch (RemoteException e) {
                              e.printStackTrace();
                        }
                        break;
                  default:
                        break;
            }
      }

      @Override
      protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Window features must be requested before setContentView, as Android requires.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A touch outside the window calls finish, so the cleanup in finish runs on that path
            // too.
            this.setFinishOnTouchOutside(true);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                  .FLAG_FULLSCREEN);
            WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
            this.getWindow().setAttributes(attributes);
            this.getWindow().setGravity(Gravity.CENTER);
            this.getWindow().setWindowAnimations(R.style.dialog_anim);
            setContentView(R.layout.controller_activity);
            bindViews();
            setupSeekBar();
      }

      @Override
      public void onDestroy() {
            super.onDestroy();

            // Mirrors onCreate. It unregisters from the bus and unbinds the connection, both set
            // up in bindViews. unbindService depends on that earlier bind.
            handler.removeMessages(2);
            handler.removeCallbacksAndMessages(null);
            AppState.getInstance().setPaused(false);
            BusHelper.unregister(this);
            this.unbindService(connection);
      }

      @Subscribe(threadMode = ThreadMode.MAIN)
      public void setUpStatus(PlayerStatus status) {
            Message msg = new Message();
            if (status.getStatus() == 5 || status.getStatus() == 6) {
                  msg.what = 3;
            } else {
                  msg.what = 1;
                  msg.obj = status;
            }
            handler.sendMessage(msg);
      }

      /**
       * Besides finding the views, it registers on the bus and binds ControllerService. It must
       * therefore run once per instance, balanced by onDestroy.
       */
      private void bindViews() {
            BusHelper.register(this);
            btnUp = findViewById(R.id.btn_up);
            btnUp.setOnClickListener(this);
            btnDown = findViewById(R.id.btn_down);
            btnDown.setOnClickListener(this);
            btnLeft = findViewById(R.id.btn_left);
            btnLeft.setOnClickListener(this);
            btnRight = findViewById(R.id.btn_right);
            btnRight.setOnClickListener(this);
            btnPlayPause = findViewById(R.id.btn_play_pause);
            btnPlayPause.setOnClickListener(this);
            seekBar = findViewById(R.id.seek_bar);

            connection = new ControllerActivityConnection(this);
            Intent intent = new Intent(this, ControllerService.class);
            this.bindService(intent, connection, Context.BIND_AUTO_CREATE);
      }

      public void setupSeekBar() {
            // Duration and position stay at zero until updateProgress copies the real values from
            // a PlayerStatus.
            seekBar.setDuration(0L);
            seekBar.setPosition(0L);
            seekBar.setTextSize(48);
            seekBar.setSeekBarChangedListener(new ControllerSeekBarListener(this));
            seekBar.setSeekBarProgressDrawable(this.getDrawable(R.drawable.seekbar_bg));
            seekBar.setSeekBarThumbDrawable(this.getDrawable(R.drawable.thumb_seekbar));
      }

      final void updateProgress(PlayerStatus status) {
            seekBar.setDuration(status.getDuration());
            seekBar.setPosition(status.getPosition());
      }
}
