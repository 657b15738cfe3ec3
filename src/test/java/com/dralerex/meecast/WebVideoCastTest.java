/*
 * Robolectric tests drive the main screen's web tab and gallery tiles and check what the box is
 * finally asked to play. Each test gets a fresh MainActivity from TestHost in setUp and closes it
 * in tearDown. The open or gallery helper must run first, because they set grid and web. The page
 * script's answers are then fed in through bridge. cast presses the floating button, keeps the
 * packet handed to the sending service in sent, runs the services and returns the box's next play
 * list as flat text through item.
 */
package com.dralerex.meecast;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;

import com.dralerex.meecast.client.SendPacketModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web video (no JavaScript runs: the test answers the app's scripts via its bridge) and gallery casts. */
@RunWith(RobolectricTestRunner.class)
public class WebVideoCastTest {

    /**
     * Replaced by a new controller per test; after recreate, get() returns a different activity,
     * so views must be looked up again.
     */
    private ActivityController<MainActivity> main;
    /**
     * Set by open, gallery and the restore test; click and pick tap tiles in whichever grid was
     * opened last.
     */
    private GridView grid;
    private WebView web;
    /** What the cast button handed to the sending service. */
    private SendPacketModel sent;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        main = TestHost.startMain();
    }

    @After
    public void tearDown() throws Exception {
        TestHost.close(main);
    }

    /** The RTRS page's <source> is found through parseVideoUrl; the cast button plays it on the box. */
    @Test
    public void videoOfTheOpenPageIsCastToTheBox() throws Exception {
        String url = "https://rtrs.tv/tv/live/";
        String html = "<body><video><source src=\"/live/rtrs.m3u8\"></video></body>";
        WebViewClient client = open("RTRS", url);
        // Robolectric's WebView only records loads, so the client's page callbacks are called by
        // hand in the order a real page would report them.
        client.onPageStarted(web, url, null);
        client.doUpdateVisitedHistory(web, url, false);
        bridge("parseVideoUrl", html);
        client.onPageFinished(web, url);
        // The script's answer is given both before and after onPageFinished, and only what is cast
        // after both is checked.
        bridge("parseVideoUrl", html);
        assertEquals("2 rtrs.tv https://rtrs.tv/live/rtrs.m3u8", cast());
    }

    /** parseIVIVideoUrl: the script runs 1 s into a YouTube page; its JSON cast with the header, its subtitle handed on too; M3U8 text via the phone. */
    @Test
    public void scriptJsonIsCastWithItsHeaderAndM3u8ViaThePhone() throws Exception {
        open("YouTube", "https://m.youtube.com/").doUpdateVisitedHistory(web, "https://m.youtube.com/", false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.parse_video_url.parseIVIVideoUrl("));
        bridge("parseIVIVideoUrl", "[{\"HEADER\":\"Referer: x\",\"HOST\":\"yt\",\"SUBTITLE\":[\"https://r.example/v.srt\"],\"URL\":[\"https://r.example/v.mp4\"]}]");
        // The HEADER value rides in the item's extra slot, so the flat text ends with "Referer:
        // x".
        assertEquals("2 yt https://r.example/v.mp4 Referer: x", cast());
        assertEquals("https://r.example/v.srt", sent.getPlayDataList().get(0).mSubtitle);
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "local_m3u8.m3u8");
        // With M3U8 set to 1, URL holds the play list text itself, not a link, so the phone must
        // save it and serve it.
        bridge("parseIVIVideoUrl", "[{\"HEADER\":\"\",\"HOST\":\"yt\",\"M3U8\":1,\"URL\":[\"#EXTM3U\\nhttps://r.example/1.ts\"]}]");
        assertTrue(TestHost.waitFor(() -> saved.length() == 30));
        Thread.sleep(300); // its task posts the list
        ShadowLooper.idleMainLooper();
        String item = cast();
        // Only the server prefix and the file name are checked; the part between /4/ and the file
        // name is left open.
        assertTrue(item, item.startsWith("2 MeeCast http://127.0.0.1:18085/4/") && item.endsWith("/local_m3u8.m3u8"));
        assertEquals("#EXTM3U\nhttps://r.example/1.ts", new String(Files.readAllBytes(saved.toPath())));
    }

    /** The app restored by the system (its web tab made anew, without the main screen's handler): a page starts, the tabs switch. */
    @Test
    public void restoredWebTabStartsAPageAndSwitchesTabs() throws Exception {
        open("RTRS", "https://rtrs.tv/tv/live/");
        // recreate rebuilds the activity as a system restore would, so the web tab, grid and
        // WebView are looked up again afterwards.
        main.recreate();
        grid = WebGridTest.openWebTab(main.get(), 11);
        web = main.get().findViewById(R.id.frame_web_webview);
        WebGridTest.click(grid, "RTRS");
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://rtrs.tv/tv/live/", null);
        main.get().findViewById(R.id.rd_dev_list).performClick();
        // Idling runs the fragment transaction started by the click before isHidden is read.
        ShadowLooper.idleMainLooper();
        assertTrue(main.get().getFragmentManager().findFragmentByTag("web_fragment").isHidden());
    }

    /** A picked picture is cast as type 1, a picked video as type 2, at http://<phone>:18085/<type><media id>. */
    @Test
    public void pickedPictureAndVideoAreCastAsUrlsOfThePhone() throws Exception {
        WebGridTest.findBox(main.get(), true);
        gallery();
        String image = pick("Image", "image/*", Images.Media.EXTERNAL_CONTENT_URI, "a.jpg");
        assertEquals("1 " + image + " http://127.0.0.1:18085/1" + image, item());
        String video = pick("Video", "video/*", Video.Media.EXTERNAL_CONTENT_URI, "b.mp4");
        assertEquals("2 " + video + " http://127.0.0.1:18085/2" + video, item());
    }

    private WebViewClient open(String tile, String url) throws Exception {
        // A box must be found before the tab opens, so that a later cast has a target.
        WebGridTest.findBox(main.get(), true);
        grid = WebGridTest.openWebTab(main.get(), 11);
        web = main.get().findViewById(R.id.frame_web_webview);
        WebGridTest.click(grid, tile);
        // Confirms that the tile's URL was loaded before the test drives the client returned here.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        return shadowOf(web).getWebViewClient();
    }

    /** The page's script calling parse_video_url.<method>(arg). */
    private void bridge(String method, String arg) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("parse_video_url");
        // getMethod finds only public methods; setAccessible still lets invoke through when the
        // bridge's own class is not public.
        Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, arg);
        // Anything the bridge posts to the main thread runs before the caller continues.
        ShadowLooper.idleMainLooper();
    }

    private String cast() throws Exception {
        View button = main.get().findViewById(R.id.icon_float_cast);
        // The button may become visible from another thread, so this polls instead of checking
        // once.
        assertTrue("cast button", TestHost.waitFor(() -> button.getVisibility() == View.VISIBLE));
        button.performClick();
        // The intent is peeked, not taken, from Robolectric's list of started services; its packet
        // is kept for checks such as the subtitle one.
        sent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getParcelableExtra("packet_model");
        TestHost.runServices();
        return item();
    }

    /** The box's next play list: "type name url [extra]" per item. */
    private static String item() throws Exception {
        return WebGridTest.nextPlay().items.toString().replaceAll("[\\[\\]\"]", "");
    }

    private void gallery() throws Exception {
        File dir = new File(TestHost.www, "media");
        dir.mkdir();
        Files.write(new File(dir, "a.jpg").toPath(), new byte[]{1});
        Files.write(new File(dir, "b.mp4").toPath(), new byte[]{2});
        // The two one-byte files are registered with TestHost.media so that pick's MediaStore
        // query finds them by display name.
        TestHost.media(dir);
        // Without this permission granted, the gallery tiles are not expected to open a picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        grid = WebGridTest.openWebTab(main.get(), 3);
    }

    /** Taps the tile; the picker asked for the type returns the file's pick (content://media/.../id). */
    private String pick(String tile, String type, Uri store, String file) {
        String id;
        // The _id the media store gave the file is what the app puts into the cast URL.
        try (Cursor c = main.get().getContentResolver().query(store, null, "_display_name=?", new String[]{file}, null)) {
            c.moveToFirst();
            id = c.getString(c.getColumnIndex("_id"));
        }
        TestHost.runServices();
        while (shadowOf(main.get()).getNextStartedActivityForResult() != null) {
        }
        WebGridTest.click(grid, tile);
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK + " " + type, request.intent.getAction() + " " + request.intent.getType());
        // -1 is Activity.RESULT_OK; the returned data is the store URI with the id appended, as a
        // real picker hands back.
        shadowOf(main.get()).receiveResult(request.intent, -1, new Intent().setData(Uri.withAppendedPath(store, id)));
        ShadowLooper.idleMainLooper();
        // The cast packet is sent by a service, so services run before item reads the box's play
        // list.
        TestHost.runServices();
        return id;
    }
}
