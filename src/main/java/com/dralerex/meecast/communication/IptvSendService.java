/*
 * Sends IPTV request packets over UDP to port 18920 of the box whose address MyApplication holds
 * as its token. start packs a request code and a model list into an intent. IntentService then
 * handles those intents one at a time on its worker thread, where handleRequest picks a 9-byte
 * scan packet or a length-prefixed channel list. Without a token, nothing is sent.
 */
package com.dralerex.meecast.communication;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.dralerex.meecast.MyApplication;
import com.dralerex.meecast.client.IptvModel;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class IptvSendService extends IntentService {

    /**
     * Only intents carrying this action are handled; the extras below are the keys shared by start
     * and onHandleIntent.
     */
    private static final String ACTION_SEND_IPTV = "com.dralerex.meecast.communication.action.FOO";

    private static final String EXTRA_REQUEST_CODE = "com.dralerex.meecast.communication.extra.PARAM1";
    private static final String EXTRA_MODELS = "com.dralerex.meecast.communication.extra.PARAM2";

    public IptvSendService() {
        super("IptvSendService");
    }

    /**
     * requestCode is the request code as a string: "1" sends a scan packet and "3" sends models as
     * a channel list. Other codes are ignored.
     */
    public static void start(Context context, String requestCode, ArrayList<IptvModel> models) {
        Intent intent = new Intent(context, IptvSendService.class);
        intent.setAction(ACTION_SEND_IPTV);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putParcelableArrayListExtra(EXTRA_MODELS, models);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SEND_IPTV.equals(action)) {
                final String requestCode = intent.getStringExtra(EXTRA_REQUEST_CODE);
                final ArrayList<IptvModel> models = intent.getParcelableArrayListExtra(EXTRA_MODELS);
                handleRequest(requestCode, models);
            }
        }
    }

    private void handleRequest(String requestCode, ArrayList<IptvModel> models) {
        // A null token means no box has been chosen; the request is dropped without notice.
        String ip = MyApplication.getInstance().getToken();

        if (ip == null) {
            return;
        }

        if (requestCode != null && requestCode.equals("1")) {
            byte[] data = buildScanPacket();
            sendUdp(data, ip);
        } else if (requestCode != null && requestCode.equals("3")) {
            byte[] data = buildIptvPacket(models);
            sendUdp(data, ip);
        }
    }

    /**
     * Layout: "iptv" in bytes 0 to 3, zeros in bytes 4 to 7 and subtype 1 at byte 8.
     */
    private byte[] buildScanPacket() {
        int len = 1 + 8;
        int offset = 0;
        byte[] data = new byte[len];
        data[offset++] = (byte) 0x69;   // 'i'
        data[offset++] = (byte) 0x70;   // 'p'
        data[offset++] = (byte) 0x74;   // 't'
        data[offset++] = (byte) 0x76;   // 'v'
        // skip 4 bytes
        offset += 4;
        data[offset++] = (byte) 0x01;   // subtype
        return data;
    }

    /**
     * Layout: the 8-byte header, subtype 3 at byte 8 and the channel count at byte 9. Each channel
     * follows as a 4-byte name length, the UTF-8 name, a 4-byte URL length and the UTF-8 URL. For
     * one channel with name "A" and URL "u", datalen is 10 + 1 + 1 + 8 = 20, the array has 21
     * bytes and writing ends at index 19.
     */
    private byte[] buildIptvPacket(ArrayList<IptvModel> models) {
        int channelCount = models.size();
        // Header of eight bytes, plus the subtype byte and the count byte.
        int datalen = 8 + 2;
        for (IptvModel model : models) {
            byte[] nameBytes = model.getName().getBytes(StandardCharsets.UTF_8);
            byte[] urlBytes = model.getUrl().getBytes(StandardCharsets.UTF_8);
            // The 4 + 4 covers the two length fields written before the name and the URL.
            datalen += nameBytes.length + urlBytes.length + 4 + 4;
        }
        // The array is one byte longer than datalen; that last byte is never written and stays
        // zero.
        byte[] data = new byte[datalen + 1];
        int len = 0;
        int offset = 0;
        data[offset++] = (byte) 0x69;   // 'i'
        data[offset++] = (byte) 0x70;   // 'p'
        data[offset++] = (byte) 0x74;   // 't'
        data[offset++] = (byte) 0x76;   // 'v'
        // skip 4 bytes
        offset += 4;
        data[offset++] = (byte) 0x03;   // subtype

        // The count keeps only its low 8 bits, so 256 channels would be sent as 0.
        data[offset++] = (byte) (channelCount & 0xff); // channel count
        for (IptvModel model : models) {
            // Encoding again gives the same lengths as the first pass, so every write stays inside
            // the array sized above.
            byte[] nameBytes = model.getName().getBytes(StandardCharsets.UTF_8);
            byte[] urlBytes = model.getUrl().getBytes(StandardCharsets.UTF_8);

            len = nameBytes.length;
            writeInt(data, offset, len);
            offset += 4;
            copyBytes(data, offset, nameBytes, len);
            offset += len;
            len = urlBytes.length;
            writeInt(data, offset, len);
            offset += 4;
            copyBytes(data, offset, urlBytes, len);
            offset += len;
        }

        return data;
    }

    /**
     * Writes value big-endian into four bytes, for example 300 as 00 00 01 2C.
     */
    private byte[] writeInt(byte[] array, int offset, int value) {
        array[offset + 0] = (byte) ((value >> 24) & 0xFF);
        array[offset + 1] = (byte) ((value >> 16) & 0xFF);
        array[offset + 2] = (byte) ((value >> 8) & 0xFF);
        array[offset + 3] = (byte) ((value >> 0) & 0xFF);

        return array;
    }

    /**
     * Copies the first len bytes of source to offset; a negative len copies nothing.
     */
    private byte[] copyBytes(byte[] target, int offset, byte[] source, int len) {
        if (len >= 0) {
            System.arraycopy(source, 0, target, offset + 0, len);
        }
        return target;
    }

    /**
     * Uses a fresh socket for each packet and closes it in finally; an IOException is printed, the
     * packet is not retried and no reply is read.
     */
    private void sendUdp(byte[] packetData, String ip) {
        int port = 18920;
        DatagramSocket udpSocket = null;
        DatagramPacket packet = null;
        try {
            packet = new DatagramPacket(packetData, packetData.length, InetAddress.getByName(ip), port);
            udpSocket = new DatagramSocket();
            udpSocket.send(packet);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != udpSocket) {
                udpSocket.close();
            }
        }
    }
}
