/*
 * Exercises the local tab's picture, video and music lists against media files written into a
 * temporary folder that TestHost registers as the media root. openLocalTab starts MainActivity,
 * picks the box in the device list and opens a sub-tab once its list shows the expected rows; open
 * then taps the last row and builds the preview activity from the intent that tap started. Casting
 * is checked by assertPlayed, which runs the services and reads the box's next play list. tearDown
 * ends whatever preview and main activity a test left and restores the box's media duration.
 */
package com.dralerex.meecast;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.dralerex.meecast.common.AppState;
import com.dralerex.meecast.httpserver.HttpServerService;
import com.dralerex.meecast.ui.ImagePreviewActivity;
import com.dralerex.meecast.ui.VideoPreviewActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import standin.BoxStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local tab's pictures, videos and music. */
@RunWith(RobolectricTestRunner.class)
public class LocalImageTest {

    private File folder;
    private File clip;
    private ActivityController<MainActivity> main;
    /**
     * The preview built by open, kept so tearDown can end it when a test did not.
     */
    private ActivityController<? extends Activity> previewController;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        folder = Files.createTempDirectory("media").toFile();
        TestHost.media(folder);
        AppState.getInstance().setState(false);
    }

    @After
    public void tearDown() throws Exception {
        // The video test destroys its preview itself, so only a live one is ended here.
        if (previewController != null && !previewController.get().isDestroyed()) {
            previewController.pause().stop().destroy();
        }
        if (main != null) {
            TestHost.close(main);
        }
        // boxStatusShowsRemoteControls shortens the box's media duration; this puts the default
        // back for later tests.
        TestHost.box.mediaDuration = 600000L;
    }

    /** The image grid lists the camera pictures, newest first; the preview casts the card in front as type 1; the box fetches a JPEG. */
    @Test
    public void imageGridPreviewCastsTheCardInFront() throws Exception {
        // Only the two files under DCIM/Camera may be listed, so 2 rows are expected; newest first
        // puts older.png in the last row, the one open taps and the card that must be cast.
        File older = image(new File(folder, "DCIM/Camera/older.png"), 40, 30, 1_000_000L);
        image(new File(folder, "DCIM/Camera/newer.png"), 40, 30, 2_000_000L);
        image(new File(folder, "Download/other.png"), 40, 30, 3_000_000L);
        Activity preview = open(0, R.id.fm_image_recycler_view, 2, ImagePreviewActivity.class);
        // The media server MainActivity started, run as the system runs it.
        TestHost.SERVICES.add(Robolectric.buildService(HttpServerService.class).create());
        preview.findViewById(R.id.fm_image_cast).performClick();
        // The PNG source must come back from the served URL with status 200 as a JPEG.
        HttpURLConnection picture = (HttpURLConnection) new URL(assertPlayed(1, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, older)).openConnection();
        assertEquals(200, picture.getResponseCode());
        assertEquals("image/jpeg", picture.getContentType());
    }

    /** The grid lists playable videos; the preview plays one on the phone, back returns to the cards; the front card is cast as type 2; closed, the preview lets go of the bus and the service and its heartbeats end. */
    @Test
    public void videoGridPreviewPlaysAndCastsTheCardInFront() throws Exception {
        Activity preview = openVideo();
        RecyclerView cards = preview.findViewById(R.id.video_preview_recycler_view);
        VideoView player = preview.findViewById(R.id.video_preview_video_view);
        // Playing on the phone hides the card list and starts the VideoView on the clip's own
        // path.
        cards.getChildAt(0).findViewById(R.id.preview_video_play).performClick();
        assertEquals(View.GONE, cards.getVisibility());
        assertEquals(clip.getPath(), shadowOf(player).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        // Back stops the phone playback and shows the cards again while the preview stays open.
        preview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, cards.getVisibility());
        assertEquals(ShadowVideoView.STOP, shadowOf(player).getCurrentVideoState());
        preview.findViewById(R.id.fm_video_cast).performClick();
        assertPlayed(2, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip);
        // Waits for a message with code 1, the heartbeat that follows the cast.
        assertTrue(TestHost.waitFor(() -> TestHost.box.received.stream().anyMatch(r -> r.code == 1)));
        // Counted before destroy so the check after it shows exactly one connection released by
        // the preview.
        int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
        previewController.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(preview));
        assertEquals(bound - 1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        // The sleeps give background senders time to deliver anything in flight before the queue
        // is cleared, then time to send what the advanced second of main looper time could
        // trigger; no "ctr" message with code 1 may arrive once the preview is gone.
        Thread.sleep(200);
        TestHost.box.received.clear();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(200);
        assertTrue(TestHost.box.received.stream().noneMatch(r -> r.code == 1 && r.command.equals("ctr")));
    }

    /** The app left while the video grid loads (here an empty store) and opened again shows the grid. */
    @Test
    public void videoGridShowsWhenTheAppReturnsDuringItsLoad() throws Exception {
        // PausedExecutorService holds AsyncTask work until runAll; the executor is swapped in only
        // after the local tab has opened, so only the video sub-tab's load is held.
        PausedExecutorService background = new PausedExecutorService();
        main = TestHost.startMain();
        main.get().findViewById(R.id.rd_local).performClick();
        ShadowLooper.idleMainLooper();
        ShadowPausedAsyncTask.overrideExecutor(background);
        main.get().findViewById(R.id.local_rb_video).performClick();
        ShadowLooper.idleMainLooper();
        // The held load runs while the activity is stopped; the second runAll runs whatever
        // restart and resume queued, after which the grid must still become visible. No files are
        // written, so the store is empty.
        main.pause().stop();
        background.runAll();
        main.restart().resume();
        background.runAll();
        View grid = main.get().findViewById(R.id.fm_video_recycler_view);
        assertTrue(TestHost.waitFor(() -> grid.getVisibility() == View.VISIBLE));
    }

    /** The box's status shows the remote controls and time; pause and resume reach the box; the video's end hides them. */
    @Test
    public void boxStatusShowsRemoteControls() throws Exception {
        // A 4000 ms duration must show as "00:04" in the total time.
        TestHost.box.mediaDuration = 4000L;
        Activity preview = openVideo();
        View controls = preview.findViewById(R.id.controller_layout_bottom);
        // The controls stay hidden until the box reports its status after the cast.
        assertEquals(View.GONE, controls.getVisibility());
        preview.findViewById(R.id.fm_video_cast).performClick();
        TestHost.runServices();
        assertTrue(TestHost.waitFor(() -> controls.getVisibility() == View.VISIBLE));
        assertEquals("00:04", ((TextView) preview.findViewById(R.id.controller_total)).getText().toString());
        // The same status button is clicked twice; the first click must send ctr 3 and the second
        // ctr 2. Heartbeats (code 1) and play lists are skipped to reach each command.
        for (int command : new int[]{3, 2}) {
            preview.findViewById(R.id.controller_video_status_btn).performClick();
            BoxStandIn.Received r;
            do {
                r = TestHost.next();
            } while (r != null && (r.code == 1 || r.command.equals("play"))); // heartbeats, the play list
            assertEquals("ctr " + command, r.command + " " + r.code);
        }
        assertTrue(TestHost.waitFor(() -> controls.getVisibility() == View.GONE));
    }

    /** Songs listed newest first with time and artist ("Artist-Title" split past 800 kB); a tap casts one as type 3. */
    @Test
    public void audioListCastsTheTappedSong() throws Exception {
        // The small file stays below the 800 kB split: 8000 bytes at 8000 per second is 1 s, with
        // MediaStore's unknown artist. The 900000-byte file splits into artist "Band" and title
        // "Tune.wav", and 900000 / 90000 gives 10 s; its later modified time puts it in row 0.
        wav(new File(folder, "Solo-Song.wav"), 8000, 1_000_000L);
        File tune = wav(new File(folder, "Band-Tune.wav"), 900000, 2_000_000L);
        RecyclerView list = openLocalTab(R.id.local_rb_audio, R.id.fm_audio_list_view, 2);
        assertRow(list.getChildAt(0), "Tune.wav 00:10 Band");
        assertRow(list.getChildAt(1), "Solo-Song.wav 00:01 " + MediaStore.UNKNOWN_STRING);
        list.getChildAt(0).performClick();
        assertPlayed(3, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, tune);
    }

    /** The box receives a play list of this one file, served by the phone: its URL. */
    static String assertPlayed(int type, Uri media, File file) throws Exception {
        // Running the services first lets the cast reach the box before next reads its queue.
        TestHost.runServices();
        BoxStandIn.Received play = TestHost.next();
        assertEquals("play", play.command);
        assertEquals(1, play.items.size());
        assertEquals(type, play.items.get(0).type);
        // The phone's server on port 18085, then the type digit directly followed by the
        // MediaStore id; type 2 with id 7 would give "/27".
        assertEquals("http://127.0.0.1:18085/" + type + mediaId(media, file), play.items.get(0).url);
        return play.items.get(0).url;
    }

    private static void assertRow(View row, String shown) {
        String text = "";
        for (int id : new int[]{R.id.fm_audio_item_name, R.id.fm_audio_item_time, R.id.fm_audio_item_artist}) {
            // Each field gets a leading space and trim drops the first, so a row reads "Tune.wav
            // 00:10 Band".
            text += " " + ((TextView) row.findViewById(id)).getText();
        }
        assertEquals(shown, text.trim());
    }

    /** A 5 s video (just an MP4 movie header) and one without duration; the preview of the one listed. */
    private Activity openVideo() throws Exception {
        // The 36 bytes are filled exactly: an 8-byte moov header sized for all 36, then an mvhd
        // box of 36 - 8 = 28 bytes holding 8 zero bytes, a zero int, 1000 and 5000, the 5 s being
        // 5000 over 1000. broken.mp4, 16 zero bytes, must not be listed, so 1 row is expected.
        ByteBuffer movie = ByteBuffer.allocate(36).putInt(36).put("moov".getBytes()).putInt(28).put("mvhd".getBytes());
        clip = Files.write(new File(folder, "clip.mp4").toPath(), movie.putLong(0).putInt(0).putInt(1000).putInt(5000).array()).toFile();
        Files.write(new File(folder, "broken.mp4").toPath(), new byte[16]);
        return open(R.id.local_rb_video, R.id.fm_video_recycler_view, 1, VideoPreviewActivity.class);
    }

    /** Taps the list's last row: the preview it starts, started. */
    private Activity open(int subTab, int list, int rows, Class<? extends Activity> preview) throws Exception {
        // rows - 1 is the last row; its started intent is then taken from the application's queue
        // and its class checked.
        openLocalTab(subTab, list, rows).getChildAt(rows - 1).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(preview.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume with the tapped row's intent.
        previewController = Robolectric.buildActivity(preview, intent).setup();
        ShadowLooper.idleMainLooper();
        return previewController.get();
    }

    /** MainActivity as the app starts it, the box picked in the device list, local tab, the sub-tab (0: as opened), once its list shows the rows. */
    private RecyclerView openLocalTab(int subTab, int list, int rows) throws Exception {
        main = TestHost.startMain();
        MainActivity activity = main.get();
        WebGridTest.findBox(activity, true);
        // Clears what the box selection sent, so later reads of the queue see only the cast.
        TestHost.box.received.clear();
        for (int tab : new int[]{R.id.rd_local, subTab}) {
            // A subTab of 0 leaves the local tab on the sub-tab it opens with.
            if (tab != 0) {
                activity.findViewById(tab).performClick();
                ShadowLooper.idleMainLooper();
            }
        }
        RecyclerView view = activity.findViewById(list);
        // The adapter count shows the data has loaded and the child count that the rows are laid
        // out, so getChildAt can reach them.
        assertTrue(TestHost.waitFor(() -> view.getAdapter().getItemCount() == rows && view.getChildCount() == rows));
        return view;
    }

    static File image(File file, int width, int height, long modified) throws Exception {
        file.getParentFile().mkdirs();
        // A blank RGB image written as PNG or JPEG by the name's extension; the modified time
        // fixes its place in newest-first order.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), file.getName().endsWith(".png") ? "png" : "jpg", file);
        file.setLastModified(modified);
        return file;
    }

    /** An 8-bit mono WAV file: 1 s of sound, 10 s past 800 kB. */
    private static File wav(File file, int size, long modified) throws Exception {
        // One byte per sample, so size / rate is the length: 8000 / 8000 = 1 s, and past 800000
        // bytes 900000 / 90000 = 10 s.
        int rate = size >= 800000 ? 90000 : 8000;
        // The RIFF size counts everything after its own 8 bytes: 44 - 8 + size = 36 + size.
        ByteBuffer out = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(36 + size);
        out.put("WAVEfmt ".getBytes()).putInt(16).putInt(0x10001).putInt(rate).putInt(rate).putInt(0x80001).put("data".getBytes()).putInt(size);
        Files.write(file.toPath(), out.array()).toFile().setLastModified(modified);
        return file;
    }

    static String mediaId(Uri uri, File file) {
        // Finds the MediaStore row whose DATA column is the file's absolute path and returns its
        // _ID; the assertion fails when the file is not indexed.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }
}
