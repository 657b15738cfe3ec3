/*
 * Listens on UDP port 18941 for status packets tagged "ctr", parses each into a PlayerStatus and
 * posts it on the bus. The bound ControlBinder does the reverse: it turns playback calls into
 * 25-byte command packets and sends them to port 18940 at the address MyApplication holds as its
 * token. onCreate starts the receiver thread. onDestroy stops it through the shared volatile
 * running flag and by closing the shared volatile socket. Each outgoing packet is sent on its own
 * short-lived thread with its own socket.
 */
package com.dralerex.meecast.communication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralerex.meecast.IControllerService;
import com.dralerex.meecast.MyApplication;
import com.dralerex.meecast.client.PlayerStatus;
import com.dralerex.meecast.common.AppState;
import com.dralerex.meecast.common.AppUtils;
import com.dralerex.meecast.common.BusHelper;
import com.dralerex.meecast.common.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Calendar;
import java.util.Date;

public class ControllerService extends Service {

    private Thread thread;
    /**
     * Read by the receiver loop on its own thread and cleared by onDestroy on the main thread;
     * volatile makes the change visible across threads.
     */
    private volatile boolean running = true;
    /**
     * Assigned on the receiver thread and closed from onDestroy on the main thread, so it is
     * volatile; it stays null until the receiver thread creates it.
     */
    private volatile DatagramSocket datagramSocket;

    /**
     * Returns the current time in milliseconds; the Date and Calendar round trip yields the same
     * value as System.currentTimeMillis().
     */
    private long getNow() {
        Date date = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getTimeInMillis();
    }

    // Receives the playback status packets sent by the box
    private void startReceiver() {
        thread = new Thread(() -> {


            // Datagrams longer than 4096 bytes are cut to the buffer size by receive.
            byte[] dataPacket = new byte[4096];

            try {

                // The socket is created unbound so that address reuse can be switched on before
                // bind, which is the only point where that option takes effect.
                datagramSocket = new DatagramSocket(null);

                datagramSocket.setReuseAddress(true);
                // Binds to the wildcard address, so packets to port 18941 on any local interface
                // are received.
                SocketAddress socketAddress = new InetSocketAddress(18941);

                datagramSocket.bind(socketAddress);

                // onDestroy clears running and closes the socket, which ends the current receive.
                while (running) {
                    DatagramPacket packet = new DatagramPacket(dataPacket, dataPacket.length);

                    datagramSocket.receive(packet);
                    // getData returns the same array passed to the packet, so one buffer is reused
                    // for every receive and parse sees the whole array.
                    dataPacket = packet.getData();

                    // The first eight bytes hold the tag, matching the 8-byte header that
                    // buildCommand writes; it is trimmed before the compare and packets with any
                    // other tag are ignored.
                    String ctr = AppUtils.bytesToString(dataPacket, 0, 8).trim();

                    if ("ctr".equals(ctr)) {

                        PlayerStatus playerStatus = new PlayerStatus();
                        playerStatus.parse(dataPacket);


                        if (playerStatus.getStatus() == 1) {
                            // When the hotspot flag is set, a status-1 packet is neither posted
                            // nor allowed to mark AppState running.
                            if (AppState.getInstance().getHotspot()) {
                                // This status is skipped; the loop receives the next one.
                                continue;
                            }
                            AppState.getInstance().setRunning(true);
                            playerStatus.setActive(true);
                        } else {
                            playerStatus.setActive(false);
                        }

                        // Statuses 5 and 6 also clear the AppState state, but the status is still
                        // posted below.
                        if (playerStatus.getStatus() == 6 || playerStatus.getStatus() == 5) {
                            AppState.getInstance().setState(false);
                        }

                        // Posted from the receiver thread, not the main thread.
                        BusHelper.post(playerStatus);
                    }
                    // The loop pauses 50 ms after each packet; datagrams that arrive meanwhile
                    // wait in the socket's receive buffer.
                    Thread.sleep(50);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("ControllerService", "the error:" + e.toString());
            } finally {
                if (null != datagramSocket) {
                    try {
                        datagramSocket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
        thread.start();
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ControlBinder; it holds no state, so all instances behave alike.
        return new ControlBinder();
    }

    /**
     * Each method maps one operation to a key code and returns right after handing the packet to a
     * sender thread, so send errors are only printed. Only setSpeed, setDelay and seekTo carry a
     * value; the rest send 0. For example, seekTo(30000) sends key 10 with value 30000.
     */
    class ControlBinder extends IControllerService.Stub {

        @Override
        public void resume() throws RemoteException {
            // Key codes: heartbeat 1, resume 2, pause 3, start 4, stop 5, next 6, previous 7,
            // speed 8, delay 9, seek 10, reset 11, refresh 12.
            byte[] packet = buildCommand(2, 0L);
            sendPacket(MyApplication.getInstance().getToken(), packet);
        }

        @Override
        public void pause() throws RemoteException {
            byte[] packet = buildCommand(3, 0L);
            sendPacket(MyApplication.getInstance().getToken(), packet);
        }

        @Override
        public void start() throws RemoteException {
            byte[] packet = buildCommand(4, 0L);
            sendPacket(MyApplication.getInstance().getToken(), packet);
        }

        @Override
        public void stop() throws RemoteException {
            byte[] packet = buildCommand(5, 0L);
            sendPacket(MyApplication.getInstance().getToken(), packet);
        }

        @Override
        public void next() throws RemoteException {
            byte[] packet = buildCommand(6, 0L);
            sendPacket(MyApplication.getInstance().getToken(), packet);
        }

        @Override
        public void previous() throws RemoteException {
            byte[] packet = buildCommand(7, 0L);
            sendPacket(MyApplication.getInstance().getToken(), packet);
        }

        @Override
        public void setSpeed(long speed) throws RemoteException {
            byte[] packet = buildCommand(8, speed);
            sendPacket(MyApplication.getInstance().getToken(), packet);
        }

        @Override
        public void setDelay(long delay) throws RemoteException {
            byte[] packet = buildCommand(9, delay);
            sendPacket(MyApplication.getInstance().getToken(), packet);
        }

        @Override
        public void seekTo(long position) throws RemoteException {
            byte[] packet = buildCommand(10, position);
            sendPacket(MyApplication.getInstance().getToken(), packet);
        }

        @Override
        public void reset() throws RemoteException {
            byte[] packet = buildCommand(11, 0L);
            sendPacket(MyApplication.getInstance().getToken(), packet);
        }

        @Override
        public void refresh() throws RemoteException {
            byte[] packet = buildCommand(12, 0L);
            sendPacket(MyApplication.getInstance().getToken(), packet);
        }

        @Override
        public void heartbeat() throws RemoteException {
            byte[] packet = buildCommand(1, 0L);
            sendPacket(MyApplication.getInstance().getToken(), packet);
        }

    }


    @Override
    public void onCreate() {
        super.onCreate();

        // The receiver starts once per service instance, when it is created, whether it was
        // started or bound.
        startReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        // The socket is still null if the receiver thread has not created it yet.
        if (null != datagramSocket) {
            datagramSocket.close();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Builds a 25-byte packet. Bytes 0 to 2 hold the tag and bytes 3 to 7 are zero. Byte 8 holds
     * the key, bytes 9 to 16 the value big-endian and bytes 17 to 24 the send time. For example,
     * seekTo(1000) puts 10 at byte 8 and 00 00 00 00 00 00 03 E8 at bytes 9 to 16.
     */
    private byte[] buildCommand(int keyCode, long value) {
        int len = 8 + 1 + 16;
        byte[] packet = new byte[len];
        int offset = 0;
        // mark
        packet[offset++] = 99;
        packet[offset++] = 116;
        packet[offset++] = 114;
        // skip 5 bytes
        offset += 5;
        // write key
        packet[offset++] = (byte) (keyCode & 0xff);
        // write value
        writeLong(packet, offset, value);
        offset += 8;
        // write current timestamp
        writeLong(packet, offset, getNow());

        return packet;
    }

    /**
     * Writes value big-endian into 8 bytes from offset. For example, 0x0102030405060708 gives 01
     * 02 03 04 05 06 07 08. The array needs at least offset + 8 bytes.
     */
    private byte[] writeLong(byte[] array, int offset, long value) {
        array[offset + 0] = (byte) ((value >> 56) & 0xFF);
        array[offset + 1] = (byte) ((value >> 48) & 0xFF);
        array[offset + 2] = (byte) ((value >> 40) & 0xFF);
        array[offset + 3] = (byte) ((value >> 32) & 0xFF);
        array[offset + 4] = (byte) ((value >> 24) & 0xFF);
        array[offset + 5] = (byte) ((value >> 16) & 0xFF);
        array[offset + 6] = (byte) ((value >> 8) & 0xFF);
        array[offset + 7] = (byte) ((value >> 0) & 0xFF);

        return array;
    }

    /**
     * Each call starts a separate thread, so packets from calls made in quick succession may leave
     * in any order.
     */
    private void sendPacket(String ip, byte[] packet) {
        UdpSender udpSender = new UdpSender();
        udpSender.setHost(ip);
        udpSender.setData(packet);
        new Thread(udpSender).start();
    }

    /**
     * setHost and setData must be called before run, because run reads data.length and resolves
     * host.
     */
    public class UdpSender implements Runnable {
        private byte[] data = null;
        private String host = null;

        public void setHost(String host) {
            this.host = host;
        }

        @Override
        public void run() {

            DatagramPacket packet;
            DatagramSocket socket = null;

            try {

                // Resolving the host can throw UnknownHostException, an IOException, which is
                // printed and ends the send.
                packet = new DatagramPacket(data, data.length,
                        InetAddress.getByName(host), 18940);

                // An unbound socket gets an ephemeral local port; it sends one packet and is
                // closed in finally.
                socket = new DatagramSocket();

                socket.send(packet);

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != socket) {
                    try {
                        socket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public void setData(byte[] data) {
            this.data = data;
        }
    }

}
