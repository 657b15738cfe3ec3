/*
 * Listens on UDP port 18921 on a background thread and hands each packet to a PacketDispatcher
 * according to its 8-byte tag. "ack" and "info" go to onPacket with the sender's IP, "iptv" goes
 * to onIptvPacket and any other tag is dropped. The listener is started by onStartCommand, not by
 * onCreate or by binding. onDestroy stops it by clearing running under lock, closing the socket
 * and interrupting the thread.
 */
package com.dralerex.meecast.communication;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dralerex.meecast.common.AppUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class PacketReceiverService extends Service {


    private Thread thread;
    private volatile DatagramSocket datagramSocket;

    /**
     * Guarded by lock; the listener reads it only through isRunning.
     */
    private boolean running = true;
    /**
     * The zero-length array serves only as a monitor.
     */
    private final byte[] lock=new byte[0];

    private void startListening() {
        thread = new Thread(() -> {
            // One dispatcher per listener thread, so its accumulated tags persist from packet to
            // packet until a new listener starts.
            PacketDispatcher dispatcher = new PacketDispatcher();
            // Datagrams longer than 1024 bytes are cut to the buffer size.
            byte[] dataPacket = new byte[1024];

            try {
                datagramSocket = new DatagramSocket(null);
                datagramSocket.setReuseAddress(true);
                SocketAddress socketAddress = new InetSocketAddress(18921);
                datagramSocket.bind(socketAddress);

                while (isRunning()) {
                    DatagramPacket packet = new DatagramPacket(dataPacket, dataPacket.length);
                    datagramSocket.receive(packet);
                    // The same buffer is reused for each receive, and the dispatcher gets the
                    // whole array, not just the received length.
                    dataPacket = packet.getData();
                    String ip = packet.getAddress().getHostAddress();
                    String subType = AppUtils.bytesToString(dataPacket, 0, 8).trim();

                    switch (subType) {
                        case "ack":
                        case "info":
                            dispatcher.onPacket(subType, dataPacket, ip);
                            break;
                        case "iptv":
                            dispatcher.onIptvPacket(dataPacket);
                            break;
                        default:
                    }
                    Thread.sleep(10);
                }
                datagramSocket.close();
                datagramSocket.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != datagramSocket) {
                    datagramSocket.close();
                    datagramSocket.disconnect();
                }
            }
        });
        thread.start();
    }

    private boolean isRunning(){
        synchronized (lock){
            return running;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns a plain Binder with no methods and does not start the listener.
        return new Binder();
    }


    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null thread means the listener was never started or was already stopped, so there is
        // nothing to stop.
        if(thread!=null) {
            synchronized (lock){
                running = false;
            }
            // Closing the socket ends a pending receive, the interrupt a pending sleep, with an
            // exception, which exits the loop; finally then closes the socket.
            if (null != datagramSocket) {
                datagramSocket.close();
            }
            thread.interrupt();
            thread=null;
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start clears the saved tags; the dispatcher's later packets fill them in again.
        AppUtils.putPref("customTags", "");
        // Only one listener runs per instance: a repeat start while the thread is alive does not
        // start another.
        if (thread == null || !thread.isAlive()) {
            startListening();
        }
        // START_STICKY asks the system to restart the service after it is killed. That calls this
        // method again and starts a new listener; a start of the running service keeps its own.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
