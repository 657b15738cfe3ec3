/*
 * Declares the operations for reaching a box by address: device scans and info requests that take
 * a Context, plus connect, key, control, text and playlist sends.
 */
package com.dralerex.meecast.communication;

import android.content.Context;

import com.dralerex.meecast.client.PlayData;

import java.util.List;

public interface CommandSender {

    void scanDevices(Context context);

    void requestInfo(Context context, String boxAddress);

    void connect(String boxAddress);

    void sendCommand(int keyCode, String boxAddress);

    void sendControl(int keyCode, String boxAddress, long timestamp);

    void sendText(String text, String boxAddress);

    void sendPlaylist(List<PlayData> playDataList, String boxAddress);

}
