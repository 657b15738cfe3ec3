/*
 * Drives the keyboard tab of a started MainActivity and checks what TestHost.box receives. Setup
 * opens the tab; each test sets the box address as the app's token, then presses a pad button, a
 * volume key or the text dialog's button. It reads the outcome through sent, which yields the
 * box's next message or else the latest toast. TestHost holds the shared box, its received queue
 * and the services that carry commands; tearDown closes the activity.
 */
package com.dralerex.meecast;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BoxStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Keys and text from the keyboard tab. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        controller = TestHost.startMain();
        // Idling lets the tab click's fragment change finish before tests look up the pad's views.
        controller.get().findViewById(R.id.rd_dev_keyboard).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        TestHost.close(controller);
    }

    /**
     * Gives "command payload" from the box's next message (its text, else its numeric code), or
     * the latest toast if only a toast came. Button 0 clicks nothing, for keys already sent
     * another way. Resetting the toast first stops an earlier toast from ending the wait.
     */
    private String sent(int button) throws InterruptedException {
        ShadowToast.reset();
        if (button != 0) {
            controller.get().findViewById(button).performClick();
        }
        // Services run on each poll because commands reach the box through them; the wait ends on
        // the first message or toast.
        TestHost.waitFor(() -> {
            TestHost.runServices();
            return !TestHost.box.received.isEmpty() || ShadowToast.getTextOfLatestToast() != null;
        });
        BoxStandIn.Received r = TestHost.box.received.poll();
        return r == null ? ShadowToast.getTextOfLatestToast() : r.command + " " + (r.text == null ? r.code : r.text);
    }

    /** With no box, the "select the box" toast; then pad buttons (both layouts) and volume keys send their codes to the box. */
    @Test
    public void keysReachTheSelectedBox() throws Exception {
        // No token is set yet, so only the toast comes and the box gets nothing.
        assertEquals("Please select the box first", sent(R.id.kb_ok));
        // Setting the token to the box's loopback address selects it for every later send.
        MyApplication.getInstance().setToken("127.0.0.1");
        assertEquals("key 16", sent(R.id.kb_ok));
        assertEquals("key 146", sent(R.id.kb_pp));
        // Switches to the pad's other layout, which holds the number keys.
        controller.get().findViewById(R.id.kb_back).performClick();
        assertEquals("key 5", sent(R.id.kb_num_0));
        // Volume keys go through the activity's onKeyDown rather than a view, hence sent(0); up
        // must give code 99 and down 100.
        for (int key : new int[]{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
            controller.get().onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
            assertEquals(key == KeyEvent.KEYCODE_VOLUME_UP ? "key 99" : "key 100", sent(0));
        }
    }

    /** After the phone turns to landscape, the keys still reach the selected box. */
    @Test
    public void keysStillReachTheBoxAfterThePhoneTurns() throws Exception {
        MyApplication.getInstance().setToken("127.0.0.1");
        // Only the orientation differs from the current configuration, so the change applied is
        // the turn alone.
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("key 16", sent(R.id.kb_ok));
    }

    /** The input image opens the dialog; blank text is refused with its toast, typed text reaches the box. */
    @Test
    public void textReachesTheBox() throws Exception {
        MyApplication.getInstance().setToken("127.0.0.1");
        controller.get().findViewById(R.id.kb_input).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        for (String text : new String[]{"", "   ", "Hello, мир"}) {
            ((EditText) shadowOf(dialog).getView()).setText(text);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Empty or spaces-only text leaves the dialog open; the real text closes it.
            assertEquals(text.trim().isEmpty(), dialog.isShowing());
        }
        // Toasts were not reset in the loop, so this one comes from the blank attempts.
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        // The accepted text arrives unchanged, comma, space and Cyrillic letters included.
        assertEquals("text Hello, мир", sent(0));
    }
}
