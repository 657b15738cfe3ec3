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

/**
 * Sends IPTV packets to the selected box on UDP port 18920. As an IntentService it handles intents
 * one at a time on a worker thread.
 */
public class IptvSendService extends IntentService {

    private static final String ACTION_FOO = "com.dralerex.meecast.communication.action.FOO";

    private static final String EXTRA_PARAM1 = "com.dralerex.meecast.communication.extra.PARAM1";
    private static final String EXTRA_PARAM2 = "com.dralerex.meecast.communication.extra.PARAM2";

    public IptvSendService() {
        super("IptvSendService");
    }

    /**
     * param1 is the request code as a string: "1" sends a scan packet and "3" sends param2 as a
     * channel list. Other codes are ignored.
     */
    public static void start(Context context, String param1, ArrayList<IptvModel> param2) {
        Intent intent = new Intent(context, IptvSendService.class);
        intent.setAction(ACTION_FOO);
        intent.putExtra(EXTRA_PARAM1, param1);
        intent.putParcelableArrayListExtra(EXTRA_PARAM2, param2);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_FOO.equals(action)) {
                final String param1 = intent.getStringExtra(EXTRA_PARAM1);
                final ArrayList<IptvModel> param2 = intent.getParcelableArrayListExtra(EXTRA_PARAM2);
                handleRequest(param1, param2);
            }
        }
    }

    private void handleRequest(String keyCode, ArrayList<IptvModel> models) {
        String ip = MyApplication.getInstance().getToken();

        // With no box address, nothing is sent.
        if (ip == null) {
            return;
        }

        if (keyCode != null && keyCode.equals("1")) {
            byte[] data = buildScanPacket();
            sendUdp(data, ip);
        } else if (keyCode != null && keyCode.equals("3")) {
            byte[] data = buildIptvPacket(models);
            sendUdp(data, ip);
        }
    }

    /**
     * The packet is 9 bytes: the "iptv" mark, four zero bytes, then subtype 1.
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
     * Size is 10 header bytes, plus for each channel 8 length bytes and the UTF-8 name and URL,
     * plus one trailing zero byte. For example, one channel "A" with URL "u" gives 10 + 1 + 1 + 8
     * = 20, so the array is 21 bytes.
     */
    private byte[] buildIptvPacket(ArrayList<IptvModel> models) {
        int cionta = models.size();
        int datalen = 8 + 2;
        for (IptvModel model : models) {
            byte[] nameBytes = model.getName().getBytes(StandardCharsets.UTF_8);
            byte[] urlBytes = model.getUrl().getBytes(StandardCharsets.UTF_8);
            datalen += nameBytes.length + urlBytes.length + 4 + 4;
        }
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

        // Only the low 8 bits of the count are sent, so 256 channels would read as 0.
        data[offset++] = (byte) (cionta & 0xff); // channel count
        for (IptvModel model : models) {
            byte[] nameBytes = model.getName().getBytes(StandardCharsets.UTF_8);
            byte[] urlBytes = model.getUrl().getBytes(StandardCharsets.UTF_8);

            // Lengths are UTF-8 byte counts, not character counts, so they match the bytes copied.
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
     * Writes big-endian; for example, 300 becomes 00 00 01 2C. The array needs at least offset + 4
     * bytes.
     */
    private byte[] writeInt(byte[] array, int offset, int offer) {
        array[offset + 0] = (byte) ((offer >> 24) & 0xFF);
        array[offset + 1] = (byte) ((offer >> 16) & 0xFF);
        array[offset + 2] = (byte) ((offer >> 8) & 0xFF);
        array[offset + 3] = (byte) ((offer >> 0) & 0xFF);

        return array;
    }

    private byte[] copyBytes(byte[] target, int offset, byte[] source, int len) {
        // A negative length copies nothing.
        if (len >= 0) {
            System.arraycopy(source, 0, target, offset + 0, len);
        }
        return target;
    }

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
