/*
 * Checks that each of MainActivity's main tabs and local sub-tabs puts exactly one visible
 * fragment into fragment_container, and that the chosen tab survives a recreate. Tests act through
 * click, which idles the main looper after each press so fragment changes commit, and assertShown,
 * which lists the visible fragments in the container and checks the local sub-tab bar's
 * visibility. A temporary folder is the media root so the local fragments have a store to read.
 */
package com.dralerex.meecast;

import android.app.Fragment;
import android.view.View;
import android.widget.RadioButton;

import com.dralerex.meecast.ui.DeviceListFragment;
import com.dralerex.meecast.ui.KeyboardFragment;
import com.dralerex.meecast.ui.LocalAudioFragment;
import com.dralerex.meecast.ui.LocalImageFragment;
import com.dralerex.meecast.ui.LocalVideoFragment;
import com.dralerex.meecast.ui.WebBrowserFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTabsTest {

    @Rule
    public TemporaryFolder media = new TemporaryFolder();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.media(media.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        TestHost.close(controller);
    }

    /** Each main tab and local sub-tab shows its own fragment, alone, in fragment_container. */
    @Test
    public void tabsSwitchFragments() {
        controller = TestHost.startMain();
        main = controller.get();
        // The device list is the starting tab; outside the local tab the sub-tab bar is gone.
        assertShown(DeviceListFragment.class, View.GONE);
        click(R.id.rd_web);
        assertShown(WebBrowserFragment.class, View.GONE);
        click(R.id.rd_dev_keyboard);
        assertShown(KeyboardFragment.class, View.GONE);
        click(R.id.rd_local);
        assertShown(LocalImageFragment.class, View.VISIBLE);
        click(R.id.local_rb_video);
        assertShown(LocalVideoFragment.class, View.VISIBLE);
        click(R.id.local_rb_audio);
        assertShown(LocalAudioFragment.class, View.VISIBLE);
        click(R.id.local_rb_image);
        assertShown(LocalImageFragment.class, View.VISIBLE);
        // Video is picked before leaving, so returning to the local tab shows whether the sub-tab
        // is kept or reset to pictures.
        click(R.id.local_rb_video);
        click(R.id.rd_dev_list);
        assertShown(DeviceListFragment.class, View.GONE);
        // Coming back to the local tab shows the pictures again, with their sub-tab checked.
        click(R.id.rd_local);
        assertShown(LocalImageFragment.class, View.VISIBLE);
        assertTrue(((RadioButton) main.findViewById(R.id.local_rb_image)).isChecked());
    }

    /** Recreated on a change other than a turn (or after the process died), it shows the tab and sub-tab left. */
    @Test
    public void recreatedKeepsTheTab() {
        controller = TestHost.startMain();
        main = controller.get();
        click(R.id.rd_local);
        click(R.id.local_rb_video);
        // recreate destroys and rebuilds the activity; the rebuilt one must show the video sub-tab
        // again.
        main = controller.recreate().get();
        assertShown(LocalVideoFragment.class, View.VISIBLE);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Idling lets the fragment transaction the click starts commit before anything is checked.
        ShadowLooper.idleMainLooper();
    }

    private void assertShown(Class<? extends Fragment> expected, int localTabs) {
        ShadowLooper.idleMainLooper();
        List<String> shown = new ArrayList<>();
        for (Fragment f : main.getFragmentManager().getFragments()) {
            // Only fragments that are added, not hidden and placed in fragment_container count, so
            // hidden ones kept in the manager are ignored; the list must hold the expected class
            // and nothing else.
            if (f.isAdded() && !f.isHidden() && f.getId() == R.id.fragment_container) {
                shown.add(f.getClass().getSimpleName());
            }
        }
        assertEquals("[" + expected.getSimpleName() + "]", shown.toString());
        // GONE outside the local tab, VISIBLE on any of its sub-tabs.
        assertEquals(localTabs, main.findViewById(R.id.local_radio_group).getVisibility());
    }
}
