/*
 * Tests the web tab's grid of sites and favourites on MainActivity, and WebListTask on its own.
 * The static helpers are shared with the web and update tests. findBox refreshes the device list
 * and waits for the box and all its scans. openWebTab waits for a minimum tile count. click and
 * longPress act on a tile by its name, names reads the tile names, and nextPlay skips ahead to the
 * box's next play command. A test that opens MainActivity keeps its controller so tearDown can
 * close it.
 */
package com.dralerex.meecast;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.dralerex.meecast.client.WebModel;
import com.dralerex.meecast.common.AppUtils;
import com.dralerex.meecast.communication.WebListTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import app.config.AppConfig;
import favorite.db.Favorite;
import standin.BoxStandIn;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The website grid, favourites and WebListTask's rules; helpers for the web and update tests. */
@RunWith(RobolectricTestRunner.class)
public class WebGridTest {

    /**
     * The Vimeo tile's URL; a starred page is saved with this URL as its name.
     */
    private static final String VIMEO = "https://vimeo.com/";
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    @After
    public void tearDown() throws Exception {
        if (main != null) {
            TestHost.close(main);
        }
    }

    /** With the box (tag 10000) found, the web tab shows web_list.xml's sites, then Quick-Link, Image, Video. */
    @Test
    public void webTabListsTheBoxsSitesThenTheFixedTiles() throws Exception {
        main = TestHost.startMain();
        // The box must be found first, because the sites listed depend on the box's tag.
        findBox(main.get(), false);
        GridView grid = openWebTab(main.get(), 11);
        // subList(0, 11) leaves out any favourites shown after the fixed tiles.
        assertEquals(Arrays.asList("YouTube", "Vimeo", "1TV", "RTRS", "RU.TV", "MEGOGO", "IPTV-Home", "M3U-STB",
                "Quick-Link", "Image", "Video"), names(grid).subList(0, 11));
    }

    /** The star saves the open page (titled by URL here) once; long press: Cancel keeps it, OK deletes it. */
    @Test
    public void starSavesTheOpenPageOnceAndLongPressDeletesItAfterTheDialog() throws Exception {
        main = TestHost.startMain();
        AppConfig store = AppConfig.getInstance(main.get());
        // Favourites persist in AppConfig across tests, so any leftover one is removed before the
        // tiles are counted.
        store.removeFavorite(VIMEO); // outlives a test
        findBox(main.get(), false);
        GridView grid = openWebTab(main.get(), 11);
        int tiles = grid.getAdapter().getCount();
        click(grid, "Vimeo");
        // Both presses toast the same text, but the grid grows by only one, so a repeat is not
        // stored.
        for (int i = 0; i < 2; i++) {
            main.get().findViewById(R.id.frame_web_icon_fav).performClick();
            assertEquals(VIMEO + " add in favorite list.", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(TestHost.waitFor(() -> grid.getAdapter().getCount() == tiles + 1));
        // The new favourite sits right after the earlier tiles, at index tiles.
        Favorite saved = (Favorite) grid.getAdapter().getItem(tiles);
        assertTrue(saved.userAdd && VIMEO.equals(saved.url));

        // Long-pressing a built-in site shows no dialog.
        assertNull(longPress(grid, "YouTube", 0));
        // Cancel keeps the tile. OK below removes it both from the grid and from the store.
        longPress(grid, VIMEO, BUTTON_NEGATIVE);
        assertTrue(names(grid).contains(VIMEO));
        longPress(grid, VIMEO, BUTTON_POSITIVE);
        assertFalse(names(grid).contains(VIMEO));
        assertTrue(store.getFavorites().stream().noneMatch(f -> VIMEO.equals(f.url)));
    }

    /** WebListTask: a site shows if its customer field holds a box tag; sites go by number (2, 9, 10); no tag, none. */
    @Test
    public void boxTagsPickTheSitesAndTheirNumbersOrderThem() throws Exception {
        // Four sites, written out of number order. Site 1's tag is set in none of the runs.
        Files.write(new File(TestHost.www, "apk/website/web_list.xml").toPath(), ("<web_list><website>" + site(10, "10000")
                + site(9, "60000") + site(2, "10000,60000") + site(1, "70000") + "</website></web_list>").getBytes());
        AppUtils.putPref("customTags", "10000,60000,");
        // With both tags, the three matching sites come back sorted by number.
        assertEquals("[2, 9, 10]", runList(true));
        AppUtils.putPref("customTags", "60000,");
        // With only 60000, site 10 drops out, and an empty tag list gives none.
        assertEquals("[2, 9]", runList(false));
        AppUtils.putPref("customTags", "");
        assertEquals("[]", runList(false));
    }

    /** Device tab refresh until the box is listed; select taps it. */
    static void findBox(MainActivity activity, boolean select) throws Exception {
        // The flash icon starts a refresh. Idling and runServices then run the work it queued.
        activity.findViewById(R.id.frame_device_icon_flash).performClick();
        ShadowLooper.idleMainLooper();
        TestHost.runServices();
        RecyclerView list = activity.findViewById(R.id.frame_device_list);
        assertTrue("box", TestHost.waitFor(() -> list.getChildCount() > 0));
        // all five scans of the refresh (a scan and an info each) reached the box, none comes later
        assertTrue("scans", TestHost.waitFor(() -> TestHost.box.received.stream().filter(r -> r.command.matches("scan|info")).count() >= 10));
        if (select) {
            list.getChildAt(0).performClick();
        }
    }

    static GridView openWebTab(MainActivity activity, int min) throws Exception {
        activity.findViewById(R.id.rd_web).performClick();
        ShadowLooper.idleMainLooper();
        GridView grid = activity.findViewById(R.id.frame_web_grid);
        // Waits for at least min tiles, since the grid loads in the background.
        assertTrue("tiles", TestHost.waitFor(() -> grid.getAdapter().getCount() >= min));
        return grid;
    }

    static void click(GridView grid, String name) {
        int position = names(grid).indexOf(name);
        // Fails with the name as its message when no tile has that name.
        assertTrue(name, position >= 0);
        // The position is passed as the id too.
        grid.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    static BoxStandIn.Received nextPlay() throws InterruptedException {
        BoxStandIn.Received r;
        // Skips everything the box receives until a play command. Returns null once TestHost.next
        // gives up after 10 s.
        while ((r = TestHost.next()) != null && !r.command.equals("play")) {
        }
        return r;
    }

    static List<String> names(GridView grid) {
        return IntStream.range(0, grid.getAdapter().getCount()).mapToObj(i -> ((Favorite) grid.getAdapter().getItem(i)).name)
                .collect(Collectors.toList());
    }

    /** Long press on the tile; the dialog's button, if a dialog shows. */
    private static AlertDialog longPress(GridView grid, String name, int button) {
        // Resetting first ensures getLatestAlertDialog sees only a dialog this long press opened.
        // When it sees none, no button is pressed and null is returned.
        ShadowAlertDialog.reset();
        int position = names(grid).indexOf(name);
        // Calls the listener directly with a null view and the position as the id.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            dialog.getButton(button).performClick();
            ShadowLooper.idleMainLooper();
        }
        return dialog;
    }

    private static String site(int num, String customer) {
        // One web_list item. Its title is its number, so runList's output lists the numbers.
        return "<item><num>" + num + "</num><title>" + num + "</title><url>u</url><icon>i</icon><customer>" + customer + "</customer></item>";
    }

    private static String runList(boolean online) throws InterruptedException {
        List<String> titles = new ArrayList<>();
        // Runs the task with an empty second argument and the given online flag. The listener
        // records the model titles of the first result as text.
        WebListTask task = new WebListTask(RuntimeEnvironment.getApplication(), "", online);
        task.setOnFinishListener(r -> titles.add(r.getModels().stream().map(WebModel::getTitle).collect(Collectors.toList()).toString()));
        task.execute();
        // waitFor keeps the main looper running until the listener has recorded a result.
        assertTrue(TestHost.waitFor(() -> !titles.isEmpty()));
        return titles.get(0);
    }
}
