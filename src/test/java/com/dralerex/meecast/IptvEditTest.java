/*
 * Robolectric tests of IptvEditActivity talking to TestHost.box over the packet service, which
 * replies with the box's list and accepts saves. open sets up the box's channels and capacity,
 * starts the editor, and waits until the requested list is shown. The helpers then drive the
 * editor's dialogs through the fragment manager, idling the main looper after each tap. Because
 * TestHost.box is shared, tearDown resets its list and capacity.
 */
package com.dralerex.meecast;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralerex.meecast.communication.PacketReceiverService;
import com.dralerex.meecast.ui.IptvEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.BoxStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The IPTV editor; the box stand-in keeps its list in TestHost.box.channels. */
@RunWith(RobolectricTestRunner.class)
public class IptvEditTest {

    private ServiceController<PacketReceiverService> receiver;
    private IptvEditActivity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        // Points the editor at TestHost.box on the loopback address.
        MyApplication.getInstance().setToken("127.0.0.1");
        // Started so that the box's replies reach the editor.
        receiver = Robolectric.buildService(PacketReceiverService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        receiver.destroy();
        TestHost.box.channels.clear();
        // Restores the default capacity that the tests change.
        TestHost.box.maxChannels = 8;
    }

    /** The box's list is shown; a channel is added, one edited, one deleted; the list sent is what the box keeps. */
    @Test
    public void editsTheBoxListAndSendsIt() throws Exception {
        // Trace: add Three, then append " HD" to One while its URL is left unchanged, then delete
        // Two; the saved list is One HD and Three.
        open(8, "One", "Two");
        tap(R.id.iptv_add_btn);
        fill("Three", "http://tv.example/3");
        assertEquals("/One/Two/Three", rows());
        menu(0, R.id.edit_item);
        assertEquals("One", field(R.id.iptv_edit_title_et).getText().toString());
        // type appends, so the existing title One becomes "One HD" and the URL keeps its old
        // value.
        fill(" HD", "");
        menu(1, R.id.delete_item);
        confirm(R.string.make_sure_delete_iptv);
        assertEquals("/One HD/Three", rows());
        tap(R.id.iptv_save_btn);
        confirm(R.string.make_sure_send_iptv);
        assertToast(R.string.save_successfully);
        assertEquals("[0 \"One HD\" http://tv.example/One, 0 \"Three\" http://tv.example/3]", TestHost.box.channels.toString());
    }

    /** An empty list offers the sample M3U; back with changes asks to save: refused by a box taking none ("save failed", editor stays), then saved, closing 1 s later. */
    @Test
    public void emptyListOffersTheSampleAndBackAsksToSave() throws Exception {
        // With no channels, the editor shows the sample offer instead of rows.
        open(0);
        confirm(R.string.m3u_stb_example);
        assertEquals("/Sample M3U", rows());
        // First round: a box with room for 0 refuses the save, and the editor stays open. Second
        // round: room for 8 accepts it, and the editor closes.
        for (int max : new int[]{0, 8}) {
            TestHost.box.maxChannels = max;
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            confirm(R.string.save_change_stb);
            assertToast(max == 0 ? R.string.save_failed : R.string.save_successfully);
            // Closing follows the success toast after a delay, so one second is run before
            // checking.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(max > 0, activity.isFinishing());
        }
        assertEquals("[0 \"Sample M3U\" http://www.tvcast.example/download/iptv.m3u]", TestHost.box.channels.toString());
    }

    /** Limits: no box, nothing asked and saving refused; a full box takes no more; a typed title stops at the box's 32 bytes. */
    @Test
    public void theBoxsLimits() throws Exception {
        // With no target box set, open returns early because nothing is requested.
        MyApplication.getInstance().setToken(null);
        open(8);
        tap(R.id.iptv_save_btn);
        assertToast(R.string.upgrade_stb);
        // The refused save sent nothing to the box.
        assertTrue(TestHost.box.received.isEmpty());
        MyApplication.getInstance().setToken("127.0.0.1");
        // Room for only 1 channel, already used, so Add is refused.
        open(1, "One");
        tap(R.id.iptv_add_btn);
        assertToast(R.string.iptv_num_maximum_number);

        open(8);
        tap(R.id.iptv_add_btn);
        // Twenty Cyrillic letters, each 2 bytes in UTF-8. Only 16 fit in 32 bytes, and the 17th
        // raises the limit toast.
        type(R.id.iptv_edit_title_et, "ЖЖЖЖЖЖЖЖЖЖЖЖЖЖЖЖЖЖЖЖ");
        assertEquals(16, field(R.id.iptv_edit_title_et).length());
        assertToast(R.string.maximum_input_limit);
    }

    /** The box given these channels and room for max; the editor opened as the app does, once it shows the box's list (or the sample offer). */
    private void open(int max, String... channels) throws Exception {
        // Channel URLs are built from their names, so one named One gets a URL ending in /One.
        TestHost.box.maxChannels = max;
        for (String name : channels) {
            TestHost.box.channels.add(new BoxStandIn.Item(0, name, "http://tv.example/" + name, null));
        }
        activity = Robolectric.buildActivity(IptvEditActivity.class).setup().get();
        TestHost.runServices();
        // Without a token the editor asks the box for nothing, so there is no reply to wait for.
        if (MyApplication.getInstance().getToken() == null) {
            return;
        }
        BoxStandIn.Received ask = TestHost.next();
        // The editor's first request must be the iptv list query with code 1.
        assertEquals("iptv 1", ask.command + " " + ask.code);
        int count = TestHost.box.channels.size();
        // "/A/B" splits into "", "A" and "B", so count + 1 parts means every channel is shown;
        // with none, a dialog must appear instead.
        assertTrue(TestHost.waitFor(() -> count > 0 ? rows().split("/").length == count + 1 : dialog() != null));
    }

    /** The titles listed, each after a "/". */
    private String rows() {
        // Idles first so that list updates posted to the main thread are drawn.
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.iptv_recycler_view);
        String titles = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            titles += "/" + ((TextView) list.getChildAt(i).findViewById(R.id.iptv_title)).getText();
        }
        return titles;
    }

    /**
     * Returns the last added DialogFragment, or null when none is shown.
     */
    private DialogFragment dialog() {
        ShadowLooper.idleMainLooper();
        DialogFragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            shown = fragment instanceof DialogFragment && fragment.isAdded() ? (DialogFragment) fragment : shown;
        }
        return shown;
    }

    private TextView field(int id) {
        // Looks the id up inside the shown dialog, not in the activity's layout.
        return dialog().getDialog().findViewById(id);
    }

    private void assertToast(int text) throws Exception {
        // Waits, because the toast may only appear after a round trip to the box.
        assertTrue(TestHost.waitFor(() -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast())));
    }

    private void confirm(int prompt) throws Exception {
        // Checks that the dialog asks the expected question before confirming it.
        assertEquals(activity.getString(prompt), field(R.id.point_out_content_tv).getText().toString());
        click(field(R.id.point_out_confirm));
        // Runs the services so that a request sent on confirm gets its reply.
        TestHost.runServices();
    }

    private void fill(String title, String url) {
        type(R.id.iptv_edit_title_et, title);
        type(R.id.iptv_edit_url_et, url);
        click(field(R.id.iptv_edit_confirm));
    }

    private void type(int id, String text) {
        // Appends one character at a time, as typing would, so that a length limit acts on each
        // character.
        for (char c : text.toCharArray()) {
            ((EditText) field(id)).getText().append(c);
        }
    }

    /** Taps the row and the item of its bottom menu. */
    private void menu(int row, int item) {
        click(((RecyclerView) activity.findViewById(R.id.iptv_recycler_view)).getChildAt(row));
        // The bottom menu opens as a popup window, so the item is found in the latest popup's
        // view.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item));
    }

    private void tap(int id) {
        click(activity.findViewById(id));
    }

    private static void click(View view) {
        // Idles after each tap so the views and dialogs it posts are ready for the next step.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }
}
