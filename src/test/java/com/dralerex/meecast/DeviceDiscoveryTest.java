package com.dralerex.meecast;

import android.app.AlertDialog;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerex.meecast.common.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;
import java.net.SocketException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device tab: finding, adding and selecting a box. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDiscoveryTest {
    private ActivityController<MainActivity> controller;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        controller = TestHost.startMain();
        list = controller.get().findViewById(R.id.frame_device_list);
    }

    @After
    public void tearDown() throws Exception {
        TestHost.close(controller);
    }

    /** Refresh, and clear the list now: a late reply to an earlier test's scan may have filled it. */
    private void refresh() {
        controller.get().findViewById(R.id.frame_device_icon_flash).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private boolean listed() {
        TestHost.runServices();
        return list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1;
    }

    private int icon(int id) {
        return shadowOf(((ImageView) list.getChildAt(0).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    /** Refresh broadcasts a scan with the phone's address; the white-listed box is listed with name, IP and type icon. */
    @Test
    public void refreshScansAndListsTheBox() throws Exception {
        refresh();
        assertTrue(TestHost.waitFor(this::listed));
        assertTrue(TestHost.box.received.stream().anyMatch(r -> r.command.equals("scan") && "127.0.0.1".equals(r.text)));
        assertEquals("Living room 127.0.0.1", text(R.id.item_box_name) + " " + text(R.id.item_ip_addr));
        assertEquals(R.drawable.dvb, icon(R.id.item_icon_type));
        assertEquals(R.drawable.disconn, icon(R.id.item_icon_conn));
        // Started again, as each launch does, it keeps one listener; destroyed, it frees the port.
        TestHost.SERVICES.get(0).startCommand(0, 2);
        TestHost.SERVICES.remove(0).destroy();
        assertTrue(TestHost.waitFor(() -> {
            try (DatagramSocket socket = new DatagramSocket(18921)) {
                return true;
            } catch (SocketException e) {
                return false;
            }
        }));
    }

    /** The typed address shows light on the dark dialog; empty and non-IPv4 text keep the dialog with their toasts; a valid IP asks that box for info and lists it. */
    @Test
    public void addBoxByIp() throws Exception {
        controller.get().findViewById(R.id.frame_device_icon_add).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        assertTrue("light text on the dark dialog", Color.luminance(input.getCurrentTextColor()) > 0.5f);
        for (String text : new String[]{"", "1.2.3", "1..2.3", "1.2.3.256", "12345678901.1.1.1", "127.0.0.1"}) {
            input.setText(text);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            if (!text.equals("127.0.0.1")) {
                assertEquals(text, text.isEmpty() ? "Please enter some text" : "Please enter a valid IPv4 address", ShadowToast.getTextOfLatestToast());
                assertTrue(dialog.isShowing());
            }
        }
        assertFalse(dialog.isShowing());
        assertTrue(TestHost.waitFor(this::listed));
        assertEquals("info", TestHost.next().command);
        assertEquals("Living room", text(R.id.item_box_name));
    }

    /** Tapping the listed box makes it the target, shows it connected and saves its id and tag. */
    @Test
    public void tapSelectsTheBox() throws Exception {
        refresh();
        assertTrue(TestHost.waitFor(this::listed));
        list.getChildAt(0).performClick();
        assertTrue(TestHost.waitFor(() -> icon(R.id.item_icon_conn) == R.drawable.conn));
        // The row shows "connected" when the saved status matches the box id.
        assertEquals("127.0.0.1 10000", MyApplication.getInstance().getToken() + " " + AppUtils.getPref("customer_id", ""));
    }
}
