/*
 * Runs the activity's message loop: other code posts numbered messages, and handleMessage routes
 * each code to the device list, the web fragment, the key and text senders, or the controller
 * service. Cases aimed at a fragment check it for null and drop the message when the fragment is
 * absent. The controller service is reached through activity.serviceHandle, which
 * ControllerConnection sets and clears. Several codes post further messages to the activity's
 * handler, so one piece of work can span several passes through this method.
 */
package com.dralerex.meecast;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;

import com.dralerex.meecast.client.PlayerStatus;
import com.dralerex.meecast.client.SendPacketModel;
import com.dralerex.meecast.common.AppState;
import com.dralerex.meecast.common.Logger;
import com.dralerex.meecast.communication.SendPacketService;

class MainHandler extends Handler {

    final MainActivity activity;

    MainHandler(MainActivity activity) {
        // The no-argument Handler constructor binds to the Looper of the constructing thread, so
        // every case below runs on that thread; the handler must be created on a thread that has a
        // Looper.
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {

            case 5:
                if (activity.deviceFragment == null) {
                    break;
                }

                if (activity.devices != null) {
                    activity.devices.clear();
                    // Queued rather than handled inline: the fragment is refreshed with the
                    // now-empty list on a later pass, after this scan request has been sent.
                    activity.handler.sendEmptyMessage(16);
                }

                SendPacketModel scanModel = new SendPacketModel();
                scanModel.setComKey("scan_device");
                SendPacketService.start(activity, scanModel);
                break;

            case 16:
                if (activity.deviceFragment == null) {
                    break;
                }

                activity.deviceFragment.updateDevices(activity.devices);
                break;

            case 17:
                if (activity.webFragment == null) {
                    break;
                }

                activity.webFragment.setTitleText((String) msg.obj);
                break;

            case 3:
                int keyCode = msg.arg1;
                activity.sendKeyCode(keyCode);
                break;

            case 18:
                PlayerStatus status = (PlayerStatus) msg.obj;

                // Equal timestamps still pass the check below. With a stored 1000, a status
                // stamped 1000 is applied and one stamped 999 is dropped, so this handler only
                // ever moves the stored value forward.
                long oldTimestamp = AppState.getInstance().getTimestamp();
                long newTimestamp = status.getTimestamp();

                // Status updates older than the last accepted one are ignored
                if (oldTimestamp <= newTimestamp) {
                    Logger.error("MainActivity", "the timestamp is legal");

                    if (activity.webFragment != null) {
                        activity.webFragment.updatePlaybackState(status);
                    }

                    AppState.getInstance().setTimestamp(newTimestamp);
                }
                else {
                    Logger.error("MainActivity", "the timestamp is illegal");
                }

                break;

            // Codes 4, 2 and 1 are accepted and consumed with no action.
            case 4:
                break;

            case 2:
                break;

            case 1:
                break;

            case 20:
                // Dropping any queued message 19 ends the heartbeat loop, because each pass of 19
                // is what schedules the next one.
                activity.handler.removeMessages(19);

                if (activity.webFragment != null) {
                    activity.webFragment.setBottomVisibility(View.GONE);
                }

                AppState.getInstance().setState(false);
                break;

            case 19:
                // Polls the controller service every 300 ms until message 20 stops it
                try {
                    activity.serviceHandle.heartbeat();
                    // Rescheduled only after heartbeat returns, so a RemoteException skips this
                    // line and the loop stops until 19 is posted again.
                    activity.handler.sendEmptyMessageDelayed(19, 300);
                }
                catch (RemoteException e) {
                    e.printStackTrace();
                }

                break;

            case 9:
                if (activity.webFragment == null) {
                    break;
                }

                activity.webFragment.runParseScript();
                break;

            case 256:
                String text = (String) msg.obj;
                activity.sendText(text);
                break;

            case 21:
                try {
                    // msg.obj must be a Boolean: true pauses and false resumes, and both calls are
                    // skipped while no service is bound.
                    boolean pause = (Boolean) msg.obj;

                    if (pause) {
                        if (activity.serviceHandle != null) {
                            activity.serviceHandle.pause();
                        }
                    }
                    else {
                        if (activity.serviceHandle != null) {
                            activity.serviceHandle.resume();
                        }
                    }
                }
                catch (RemoteException e) {
                    e.printStackTrace();
                }

                break;

            case 22:
                try {
                    if (activity.serviceHandle != null && msg.obj != null) {
                        // The seek position arrives boxed as a Long in msg.obj and is forwarded
                        // unchanged.
                        long ts = (Long) msg.obj;
                        activity.serviceHandle.seekTo(ts);
                    }
                }
                catch (RemoteException e) {
                    e.printStackTrace();
                }

                break;

            case 6: {
                if (activity.webFragment != null) {
                    // Progress arrives as an Integer in msg.obj; codes 7 and 17 both carry a title
                    // String for setTitleText.
                    activity.webFragment.setLoadProgress((Integer) msg.obj);
                }

                break;
            }

            case 7: {
                if (activity.webFragment != null) {
                    activity.webFragment.setTitleText((String) msg.obj);
                }

                break;
            }

            case 8: {
                if (activity.webFragment != null) {
                    // arg1 == 1 shows the cast button. While shown, arg2 == 0 cancels the pending
                    // timeout message 9, so runParseScript does not fire.
                    boolean videoParsed = (msg.arg1 == 1);
                    activity.webFragment.setCastButtonVisible(videoParsed);

                    if (videoParsed) {
                        boolean autoClose = (msg.arg2 == 0);

                        if (autoClose) {
                            activity.handler.removeMessages(9);
                        }
                    }
                }

                break;
            }
        }
    }

}
