/*
 * Tests PacketDispatcher.onPacket on "info" replies built by reply. This test object is registered
 * on the app's event bus so that every DeviceModel the dispatcher posts lands in posted. One test
 * goes through the main screen's device list to check the tag white list and the prefs it stores.
 * The other feeds cut and corrupted replies and expects nothing posted. Registering in setUp and
 * unregistering in tearDown keeps the subscriber from seeing posts from other tests.
 */
package com.dralerex.meecast.communication;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dralerex.meecast.MainActivity;
import com.dralerex.meecast.R;
import com.dralerex.meecast.TestHost;
import com.dralerex.meecast.client.DeviceModel;
import com.dralerex.meecast.common.AppUtils;
import com.dralerex.meecast.common.BusHelper;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** PacketDispatcher, given box replies in the receiver's whole 1024-byte buffer. */
@RunWith(RobolectricTestRunner.class)
public class PacketDispatcherTest {
    private final List<DeviceModel> posted = new ArrayList<>();
    private final PacketDispatcher dispatcher = new PacketDispatcher();

    /**
     * EventBus calls this for each DeviceModel posted while the test is registered.
     */
    @Subscribe
    public void onDevice(DeviceModel model) {
        posted.add(model);
    }

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        BusHelper.register(this);
    }

    @After
    public void tearDown() {
        BusHelper.unregister(this);
    }

    /** A reply as the box lays it out; version 8 adds the language, 9 the tag. */
    static byte[] reply(int version, String name, String tag) {
        // ByteBuffer is big-endian by default, and unwritten bytes stay zero up to 1024. Offsets
        // are: the tag at 0–7, the version at 8, the IP length at 12, the IP at 16–32, int 1 at
        // 33, byte 5 at 37, and the name length at 38.
        ByteBuffer out = ByteBuffer.allocate(1024).put("info\0\0\0\0".getBytes()).putInt(version);
        out.putInt(17).put(Arrays.copyOf("10.0.0.7".getBytes(), 17)).putInt(1).put((byte) 5);
        out.putInt(name.getBytes().length).put(name.getBytes()).putInt(2).putShort((short) 3).putInt(2).putShort((short) 9);
        // The name is followed by four length-prefixed fields: two 2-byte shorts, 8 zero bytes and
        // a 16-byte model.
        out.putInt(8).put(new byte[8]).putInt(16).put(Arrays.copyOf("MODEL-X".getBytes(), 16));
        if (version >= 8) {
            out.putInt(2).put("fr".getBytes());
        }
        if (version >= 9) {
            out.putInt(tag.getBytes().length).put(tag.getBytes());
        }
        return out.array();
    }

    /** Only boxes whose tag holds a white-listed name are listed; a downloaded mee_web.xml replaces the bundled list. */
    @Test
    public void onlyWhiteListedBoxesAreListed() throws Exception {
        ActivityController<MainActivity> controller = TestHost.startMain();
        RecyclerView list = controller.get().findViewById(R.id.frame_device_list);
        // Tag 20000 is not on the bundled list, and a version 8 reply has no tag at all, so
        // neither box is listed yet; " 10000 " with spaces still counts.
        dispatcher.onPacket("info", reply(9, "Theirs", "20000"), "10.0.0.2");
        dispatcher.onPacket("info", reply(8, "Untagged", null), "10.0.0.3");
        dispatcher.onPacket("info", reply(9, "Ours", " 10000 "), "10.0.0.4");
        // From here, 20000 is white-listed and 10000 no longer is, so ".5" is dropped and ".2" is
        // now listed.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "mee_web.xml").toPath(),
                "<mee_web><rea_white>20000</rea_white></mee_web>".getBytes());
        dispatcher.onPacket("info", reply(9, "Ours too", "10000"), "10.0.0.5");
        dispatcher.onPacket("info", reply(9, "Theirs", "20000"), "10.0.0.2");
        StringBuilder rows = new StringBuilder();
        // The list fills asynchronously, so rows are rebuilt on each poll until both expected
        // addresses appear in arrival order.
        TestHost.waitFor(() -> {
            rows.setLength(0);
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.append(((TextView) list.getChildAt(i).findViewById(R.id.item_ip_addr)).getText()).append(' ');
            }
            return rows.toString().contains("10.0.0.4 10.0.0.2 ");
        });
        assertEquals("10.0.0.4 10.0.0.2 ", rows.toString().replace("127.0.0.1 ", "")); // the stand-in may answer a late scan
        // customTags holds the tags of the two listed boxes, each followed by a comma; language
        // comes from the "fr" field of version 8 and later.
        assertEquals("10000,20000, fr", AppUtils.getPref("customTags", "") + " " + AppUtils.getPref("language", ""));
        TestHost.close(controller);
    }

    /** A reply cut anywhere, or with a length or offset pointing outside the buffer, posts nothing and throws nothing. */
    @Test
    public void shortOrGarbledRepliesAreDropped() {
        byte[] full = reply(9, "Salon TV", "10000");
        // For "Salon TV" the name ends at 49, the language at 99, the tag length sits at 100 and
        // the tag at 104–108, so 109 bytes hold the whole reply.
        int end = 109;
        // Every prefix, from empty up to one byte short of the tag's end, is tried.
        for (int length = 0; length < end; length++) {
            dispatcher.onPacket("info", Arrays.copyOf(full, length), "10.0.0.9");
        }
        // 1100 points past the 1024-byte buffer; each value is written over the name length at 38
        // and over the tag length at 100.
        for (int value : new int[]{-1, Integer.MAX_VALUE, 1100}) {
            for (int at : new int[]{38, end - 9}) {
                byte[] garbled = full.clone();
                ByteBuffer.wrap(garbled).putInt(at, value);
                dispatcher.onPacket("info", garbled, "10.0.0.9");
            }
        }
        // Byte 15 is the low byte of the IP length, so 17 becomes 0xE2, which is 226.
        full[15] = -30;
        dispatcher.onPacket("info", full, "10.0.0.9");
        assertEquals(0, posted.size());
    }
}
