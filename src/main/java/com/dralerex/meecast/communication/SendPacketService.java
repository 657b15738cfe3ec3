/*
 * Carries a SendPacketModel to the service through an intent and, on the IntentService worker
 * thread, maps its comKey to one CommandSender call made through a new PacketSenderImpl. The box
 * address is the token read from MyApplication for each intent. "key", "play" and "text" need that
 * address; without it they show a toast and send nothing. "conn" and "ctr" pass the address even
 * when it is null, and "scan_device" does not use it.
 */
package com.dralerex.meecast.communication;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.dralerex.meecast.MyApplication;
import com.dralerex.meecast.R;
import com.dralerex.meecast.client.SendPacketModel;
import com.dralerex.meecast.common.AppUtils;

public class SendPacketService extends IntentService {

    /**
     * Both fields are reassigned for each intent; IntentService handles intents one at a time, so
     * calls do not overlap.
     */
    private CommandSender sender;
    private String boxAddress;

    public SendPacketService() {
        super("SendPacketService");
    }

    public static void start(Context context, SendPacketModel model) {
        Intent intent = new Intent(context, SendPacketService.class);
        intent.putExtra("packet_model", model);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Read under the same key that start uses.
            SendPacketModel model = intent.getParcelableExtra("packet_model");
            dispatch(model);
        }
    }

    private void dispatch(SendPacketModel model) {
        sender = new PacketSenderImpl();
        boxAddress = MyApplication.getInstance().getToken();

        // An unknown comKey does nothing.
        switch (model.getComKey()) {
            case "scan_device":
                sender.scanDevices(this);
                break;
            case "singleInfo":
                // The target comes from the model's own ip, not from the token.
                sender.requestInfo(this, model.getIp());
                break;
            case "key":
                if (boxAddress == null) {
                    AppUtils.showToast(MyApplication.getAppContext(), getString(R.string.hint_select_the_box));
                    break;
                }
                sender.sendCommand(model.getKeyCode(), boxAddress);
                break;
            case "play":
                if (boxAddress == null) {
                    AppUtils.showToast(MyApplication.getAppContext(), getString(R.string.hint_select_the_box));
                    break;
                }
                sender.sendPlaylist(model.getPlayDataList(), boxAddress);
                break;
            case "text":
                if (boxAddress == null) {
                    AppUtils.showToast(MyApplication.getAppContext(), getString(R.string.hint_select_the_box));
                    break;
                }
                sender.sendText(model.getText(), boxAddress);
                break;
            case "conn":
                sender.connect(boxAddress);
                break;
            case "ctr":
                sender.sendControl(model.getCtrKey(), boxAddress, model.getTimestamp());
                break;
            default:
        }
    }

}
