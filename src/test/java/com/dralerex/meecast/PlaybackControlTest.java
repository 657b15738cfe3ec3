/*
 * Drives the Quick-Link dialog and the playback bar on the web tab against the local test box.
 * setUp starts MainActivity with its services, opens the web tab, waits for the Quick-Link tile
 * and clicks it, then keeps the dialog the click shows. submit fills and confirms that dialog. The
 * tests then read what the box received through TestHost.next or nextCommand. tearDown closes the
 * screen and destroys the services so the next test's receivers can take their ports again.
 */
package com.dralerex.meecast;

import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import favorite.db.Favorite;
import standin.BoxStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On the web tab: Quick-Link; the playback bar. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackControlTest {
    /**
     * The link typed into the dialog; the play command must carry it back unchanged.
     */
    static final String LINK = "http://www.media-share.example/videos/long/path/to/movie.mp4";
    private ActivityController<MainActivity> controller;
    private DialogFragment dialog;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        controller = TestHost.startMain();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.rd_web).performClick();
        // The grid fills in the background, so wait until the Quick-Link tile appears; quickLink
        // returns -1 until it does.
        assertTrue(TestHost.waitFor(() -> quickLink(activity.findViewById(R.id.frame_web_grid)) >= 0));
        GridView grid = activity.findViewById(R.id.frame_web_grid);
        grid.performItemClick(null, quickLink(grid), 0);
        // Idling lets the item click add its dialog before findFragmentByTag looks it up under the
        // empty tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("");
    }

    @After
    public void tearDown() throws Exception {
        TestHost.close(controller);
    }

    /**
     * Returns the tile's position, or -1 when the grid is null or no item is named Quick-Link.
     * Each adapter item is cast to Favorite.
     */
    private static int quickLink(GridView grid) {
        for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
            if ("Quick-Link".equals(((Favorite) grid.getAdapter().getItem(i)).name)) {
                return i;
            }
        }
        return -1;
    }

    private void submit(String link) {
        ((EditText) dialog.getView().findViewById(R.id.video_link_edit_text)).setText(link);
        dialog.getView().findViewById(R.id.confirm).performClick();
        // Idling runs the confirm handler's main-thread work, including any toast the test reads
        // next.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The next controller command the box received, "code value", heartbeats (1) aside. */
    public static String nextCommand() throws InterruptedException {
        BoxStandIn.Received r;
        // Blocks through TestHost.next and loops past heartbeats and any command other than ctr.
        // For example, a ctr with code 10 and value 300000 returns "10 300000".
        do {
            r = TestHost.next();
        } while (r.code == 1 || !r.command.equals("ctr"));
        return r.code + " " + r.value;
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    /** An empty link and no selected box give their toasts and keep the dialog; then the link is played by the box. */
    @Test
    public void quickLinkPlaysTheTypedLink() throws Exception {
        submit("");
        assertEquals("Please enter a video link", ShadowToast.getTextOfLatestToast());
        submit(LINK);
        assertEquals("Please select the box first", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());
        // With a token set, the third submit gets past the check that raised the second toast.
        MyApplication.getInstance().setToken("127.0.0.1");
        submit(LINK);
        // A successful submit removes the dialog. The loop keeps running any IntentService the app
        // queued until the box has received something.
        assertTrue(!dialog.isAdded() && TestHost.waitFor(() -> {
            TestHost.runServices();
            return !TestHost.box.received.isEmpty();
        }));
        BoxStandIn.Received play = TestHost.next();
        // The play command's items are 2, "VideoPlay" and the link, in that order.
        assertEquals("play [2 \"VideoPlay\" " + LINK + "]", play.command + " " + play.items);
    }

    /** The box's status shows on the bar (time, progress); pause, resume and a seek reach the box; after a drag the bar moves on. */
    @Test
    public void barFollowsAndControlsTheBox() throws Exception {
        MainActivity activity = controller.get();
        MyApplication.getInstance().setToken("127.0.0.1");
        submit(LINK);
        // Waits until the bar is visible and shows the box's status: a 10:00 total and a current
        // time past 00:00.
        assertTrue(TestHost.waitFor(() -> {
            TestHost.runServices();
            return activity.findViewById(R.id.layout_bottom).getVisibility() == View.VISIBLE
                    && text(R.id.total).equals("10:00") && !text(R.id.current).equals("00:00");
        }));
        // Each click of the status button must send one ctr command. The first click expects code
        // 3 and the second code 2, both with value 0.
        for (int command : new int[]{3, 2}) {
            activity.findViewById(R.id.video_status_btn).performClick();
            assertEquals(command + " 0", nextCommand());
        }
        SeekBar seek = activity.findViewById(R.id.bottom_seek_progress);
        // Calling the listener's start and stop around setProgress imitates a user drag; the stop
        // is what sends the seek.
        shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        // Progress 50 on a 10:00 item (600000 ms) is expected as a seek to 300000 ms, sent with
        // code 10.
        assertEquals("10 300000", nextCommand());
        // After the drag the bar moves on with the box's status.
        assertTrue(TestHost.waitFor(() -> text(R.id.current).matches("05:0[1-9]") && seek.getProgress() == 50));
    }
}
