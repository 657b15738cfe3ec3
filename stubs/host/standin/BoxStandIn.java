/*
 * Stand-in for the TV box (set-top box) the app finds and casts to. It speaks the app's UDP
 * protocol as the app writes and reads it (communication/PacketSenderImpl, IptvSendService,
 * PacketDispatcher, ControllerService, client/PlayerStatus):
 *  - port 18920: "scan" and "info" are answered with "ack" and "info" (name, type, order, svn, id,
 *    model, language, customer tag) to the sender's port 18921; "key", "text" and "conn" are taken;
 *    "play" (its URLs RSA-decrypted and XOR-decoded) starts the play list and is answered with the
 *    player status to the sender's port 18941; "iptv" subtype 1 is answered with the channel list
 *    (action 2), subtype 3 replaces the list (action 4, or 5 past the box's limits), to port 18921.
 *  - port 18940 (and "ctr" on 18920): ControllerService's commands, each answered with the player
 *    status ("ctr") to the sender's port 18941. The player only keeps time: status 1 once when a
 *    play list starts, then 2 playing, 3 paused, 5 stopped, 6 at the end of mediaDuration.
 * Everything received is kept, decoded, in the queue received. In-process: new BoxStandIn(name,
 * type, tag).start() ... stop(). By hand, in the app's network namespace (prints each packet):
 *   java -cp <buildDir>/test-classes standin.BoxStandIn [name [type [customer tag]]]
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;

public class BoxStandIn {

    /** One entry of a play list or of the IPTV list. */
    public static final class Item {
        public final int type;
        public final String name;
        public final String url;
        /** The play entry's header or subtitle, or null. */
        public final String extra;

        public Item(int type, String name, String url, String extra) {
            this.type = type;
            this.name = name;
            this.url = url;
            this.extra = extra;
        }

        @Override
        public String toString() {
            return type + " \"" + name + "\" " + url + (extra == null ? "" : " [" + extra + "]");
        }
    }

    /** One packet the box received, decoded. */
    public static final class Received {
        /** scan, info, key, text, conn, play, iptv or ctr. */
        public final String command;
        /** The sender's address. */
        public final String from;
        /** key: the key code; ctr: the command (1-12); iptv: the subtype. */
        public final int code;
        /** ctr: the command's value (speed, delay, seek position). */
        public final long value;
        /** text: the text; scan, info: the phone address written in the packet. */
        public final String text;
        /** play: the play list; iptv subtype 3: the channels sent. */
        public final List<Item> items;

        Received(String command, String from, int code, long value, String text, List<Item> items) {
            this.command = command;
            this.from = from;
            this.code = code;
            this.value = value;
            this.text = text;
            this.items = items;
        }

        @Override
        public String toString() {
            return command + " from " + from + (code != 0 ? " code " + code : "") + (value != 0 ? " value " + value : "")
                    + (text != null ? " \"" + text + "\"" : "") + (items.isEmpty() ? "" : " " + items);
        }
    }

    private static final int ORDER = 1;
    private static final int SVN = 100;
    private static final String MODEL = "STANDIN-BOX";
    private static final String LANGUAGE = "en";
    private static final int VOLUME = 50;

    public final BlockingQueue<Received> received = new LinkedBlockingQueue<>();
    /** The box's IPTV list; a test may fill it before the app asks. */
    public final List<Item> channels = new CopyOnWriteArrayList<>();
    public int maxChannels = 8;
    public int maxNameLength = 32;
    public int maxUrlLength = 80;
    /** The length of every medium played, in ms: the box plays nothing, it keeps time. */
    public long mediaDuration = 600000L;

    private final String name;
    private final int type;
    private final String customerTag;
    private final byte[] id;
    private DatagramSocket boxSocket;
    private DatagramSocket controlSocket;
    private DatagramSocket replySocket;

    private List<Item> playList = new ArrayList<>();
    private int playIndex;
    private int status;
    private long positionBase;
    private long startedAt;
    private long lastTimestamp;

    public BoxStandIn(String name, int type, String customerTag) {
        this.name = name;
        this.type = type;
        this.customerTag = customerTag;
        this.id = ByteBuffer.allocate(8).putLong(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits()).array();
    }

    /**
     * Binds UDP 18920 on all addresses (the app's broadcast to 255.255.255.255 must reach it) and
     * 18940 on 127.0.0.1. Replies leave from 127.0.0.1, so the app sees the box there even when its
     * broadcast came from 255.255.255.255 (the local route in the private network namespace).
     */
    public BoxStandIn start() throws SocketException {
        boxSocket = new DatagramSocket(new InetSocketAddress(18920));
        controlSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18940));
        replySocket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        for (DatagramSocket socket : Arrays.asList(boxSocket, controlSocket)) {
            Thread thread = new Thread(() -> serve(socket), "box-" + socket.getLocalPort());
            thread.setDaemon(true);
            thread.start();
        }
        return this;
    }

    public void stop() {
        boxSocket.close();
        controlSocket.close();
        replySocket.close();
    }

    private void serve(DatagramSocket socket) {
        byte[] buffer = new byte[65536];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                handle(Arrays.copyOf(packet.getData(), packet.getLength()), packet.getAddress());
            } catch (IOException | GeneralSecurityException | RuntimeException e) {
                if (!socket.isClosed()) {
                    System.err.println("box stand-in: bad packet: " + e);
                }
            }
        }
    }

    private void handle(byte[] data, InetAddress from) throws IOException, GeneralSecurityException {
        ByteBuffer in = ByteBuffer.wrap(data);
        String command = new String(data, 0, Math.min(4, data.length), StandardCharsets.US_ASCII).trim();
        String sender = from.getHostAddress();
        List<Item> items = new ArrayList<>();
        switch (command) {
            case "scan":
            case "info":
                String phone = new String(data, 16, in.getInt(12), StandardCharsets.US_ASCII).trim();
                received.add(new Received(command, sender, 0, 0, phone, items));
                send(discoveryReply(command.equals("scan") ? "ack" : "info"), from, 18921);
                break;
            case "key":
                int size = in.getInt(12);
                for (int i = 0, offset = 16; i < (data[11] & 0xFF); i++, offset += size) {
                    int code = 0;
                    for (int j = 0; j < size; j++) {
                        code = (code << 8) | (data[offset + j] & 0xFF);
                    }
                    received.add(new Received(command, sender, code, 0, null, items));
                }
                break;
            case "text":
                received.add(new Received(command, sender, 0, 0, new String(data, 16, in.getInt(12), StandardCharsets.UTF_8), items));
                break;
            case "conn":
                received.add(new Received(command, sender, 0, 0, null, items));
                break;
            case "play":
                readPlayList(in, items);
                received.add(new Received(command, sender, 0, 0, null, items));
                play(items);
                send(statusReply(), from, 18941);
                break;
            case "iptv":
                int subtype = data[8];
                if (subtype == 3) {
                    readChannels(in, items);
                }
                received.add(new Received(command, sender, subtype, 0, null, items));
                if (subtype == 1) {
                    send(iptvReply(2), from, 18921);
                } else if (subtype == 3) {
                    send(iptvReply(store(items) ? 4 : 5), from, 18921);
                }
                break;
            case "ctr":
                received.add(new Received(command, sender, data[8] & 0xFF, in.getLong(9), null, items));
                control(data[8] & 0xFF, in.getLong(9));
                send(statusReply(), from, 18941);
                break;
            default:
                System.err.println("box stand-in: unknown packet \"" + command + "\" from " + sender);
        }
    }

    private void send(byte[] data, InetAddress to, int port) throws IOException {
        replySocket.send(new DatagramPacket(data, data.length, to, port));
    }

    /** Laid out as PacketDispatcher.onPacket reads it: each field after the address has its size before it. */
    private byte[] discoveryReply(String mark) {
        byte[] nameData = name.getBytes(StandardCharsets.UTF_8);
        byte[] tagData = customerTag.getBytes(StandardCharsets.UTF_8);
        ByteBuffer out = ByteBuffer.allocate(1024);
        out.put(Arrays.copyOf(mark.getBytes(StandardCharsets.US_ASCII), 8));
        out.putInt(9); // version: 8 and above add the language, 9 and above the customer tag
        out.putInt(17).put(Arrays.copyOf(InetAddress.getLoopbackAddress().getHostAddress().getBytes(StandardCharsets.US_ASCII), 17));
        out.putInt(1).put((byte) type);
        out.putInt(nameData.length).put(nameData);
        out.putInt(2).putShort((short) ORDER);
        out.putInt(2).putShort((short) SVN);
        out.putInt(8).put(id);
        out.putInt(16).put(Arrays.copyOf(MODEL.getBytes(StandardCharsets.US_ASCII), 16));
        out.putInt(2).put(LANGUAGE.getBytes(StandardCharsets.US_ASCII));
        out.putInt(tagData.length).put(tagData);
        return Arrays.copyOf(out.array(), out.position());
    }

    /** Laid out as PacketDispatcher.onIptvPacket reads it; only action 2 carries the list. */
    private byte[] iptvReply(int action) {
        ByteBuffer out = ByteBuffer.allocate(65536);
        out.put(Arrays.copyOf("iptv".getBytes(StandardCharsets.US_ASCII), 8));
        out.put((byte) action).put((byte) maxChannels).put((byte) channels.size());
        out.putInt(maxNameLength).putInt(maxUrlLength);
        if (action == 2) {
            for (Item channel : channels) {
                byte[] nameData = channel.name.getBytes(StandardCharsets.UTF_8);
                byte[] urlData = channel.url.getBytes(StandardCharsets.UTF_8);
                out.putInt(nameData.length).put(nameData).putInt(urlData.length).put(urlData);
            }
        }
        return Arrays.copyOf(out.array(), out.position());
    }

    /** IptvSendService.buildIptvPacket: the count at 9, then each name and URL after its length. */
    private static void readChannels(ByteBuffer in, List<Item> items) {
        int count = in.get(9) & 0xFF;
        in.position(10);
        for (int i = 0; i < count; i++) {
            String channelName = readString(in, in.getInt());
            items.add(new Item(0, channelName, readString(in, in.getInt()), null));
        }
    }

    private synchronized boolean store(List<Item> list) {
        if (list.size() > maxChannels) {
            return false;
        }
        for (Item channel : list) {
            if (channel.name.getBytes(StandardCharsets.UTF_8).length > maxNameLength
                    || channel.url.getBytes(StandardCharsets.UTF_8).length > maxUrlLength) {
                return false;
            }
        }
        channels.clear();
        channels.addAll(list);
        return true;
    }

    private static String readString(ByteBuffer in, int length) {
        byte[] data = new byte[length];
        in.get(data);
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * PacketSenderImpl.buildPlayPacket: the count at 11, then per entry its type, name, encrypted
     * URL and, when byte 4 is '1', an encrypted header or subtitle (size 0 for an entry with neither).
     */
    private static void readPlayList(ByteBuffer in, List<Item> items) throws GeneralSecurityException {
        int count = in.get(11) & 0xFF;
        boolean header = in.get(4) == '1';
        in.position(12);
        for (int i = 0; i < count; i++) {
            int mediaType = in.get();
            String mediaName = readString(in, in.getInt());
            String url = decrypt(in, in.getInt());
            String extra = header ? decrypt(in, in.getInt()) : "";
            extra = extra.isEmpty() ? null : extra;
            items.add(new Item(mediaType, mediaName, url, extra));
        }
    }

    /** Undoes RsaCode.encryptUrl (64-byte RSA blocks) and then PacketSenderImpl.xorEncode. */
    private static String decrypt(ByteBuffer in, int length) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, StandInKeys.privateKey());
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        byte[] block = new byte[64];
        for (int done = 0; done < length; done += block.length) {
            in.get(block);
            byte[] part = cipher.doFinal(block);
            plain.write(part, 0, part.length);
        }
        byte[] data = plain.toByteArray();
        byte factor = (byte) 0xcc;
        for (int i = 0; i < data.length; i++) {
            byte encoded = data[i];
            data[i] = (byte) (encoded ^ factor);
            factor = encoded;
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    private synchronized void play(List<Item> list) {
        playList = list;
        playIndex = 0;
        restart();
    }

    private void restart() {
        status = 1;
        positionBase = 0;
        startedAt = System.currentTimeMillis();
    }

    private long position() {
        boolean playing = status == 1 || status == 2;
        return Math.min(mediaDuration, playing ? positionBase + System.currentTimeMillis() - startedAt : positionBase);
    }

    /** ControllerService's commands: 1 heartbeat, 2 resume, 3 pause, 4 start, 5 stop, 6 next, 7 previous, 8 speed, 9 delay, 10 seek, 11 reset, 12 refresh. */
    private synchronized void control(int command, long value) {
        if (playList.isEmpty()) {
            return;
        }
        switch (command) {
            case 2:
                if (status == 3) {
                    status = 2;
                    startedAt = System.currentTimeMillis();
                }
                break;
            case 3:
                if (status == 1 || status == 2) {
                    positionBase = position();
                    status = 3;
                }
                break;
            case 4:
                restart();
                break;
            case 5:
                positionBase = 0;
                status = 5;
                break;
            case 6:
            case 7:
                playIndex = Math.max(0, Math.min(playList.size() - 1, playIndex + (command == 6 ? 1 : -1)));
                restart();
                break;
            case 10:
            case 11:
                positionBase = command == 10 ? Math.max(0, Math.min(mediaDuration, value)) : 0;
                startedAt = System.currentTimeMillis();
                break;
            default:
        }
    }

    /** Laid out as PlayerStatus.parse reads it. Status 1 (started) is told once, then 2 (playing). */
    private synchronized byte[] statusReply() {
        long position = position();
        if ((status == 1 || status == 2) && position >= mediaDuration) {
            positionBase = position;
            status = 6;
        }
        int told = status;
        if (status == 1) {
            status = 2;
        }
        lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
        byte[] mediaName = playList.isEmpty() ? new byte[0] : playList.get(playIndex).name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer out = ByteBuffer.allocate(38 + mediaName.length);
        out.put(Arrays.copyOf("ctr".getBytes(StandardCharsets.US_ASCII), 8));
        out.put((byte) told).put((byte) VOLUME).putLong(playList.isEmpty() ? 0 : mediaDuration).putLong(position);
        out.putLong(lastTimestamp).putInt(mediaName.length).put(mediaName);
        return out.array();
    }

    public static void main(String[] args) throws Exception {
        BoxStandIn box = new BoxStandIn(args.length > 0 ? args[0] : "Stand-in box",
                args.length > 1 ? Integer.parseInt(args[1]) : 1, args.length > 2 ? args[2] : "10000").start();
        System.out.println("box stand-in \"" + box.name + "\" on UDP 18920 and 18940; Ctrl-C ends it");
        while (true) {
            System.out.println(box.received.take());
        }
    }
}
