package com.dralerex.meecast;

import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.dralerex.meecast.ui.DeviceListFragment;
import com.dralerex.meecast.ui.KeyboardFragment;
import com.dralerex.meecast.ui.LocalAudioFragment;
import com.dralerex.meecast.ui.LocalImageFragment;
import com.dralerex.meecast.ui.LocalVideoFragment;
import com.dralerex.meecast.ui.WebBrowserFragment;
import com.dralerex.meecast.update.AutoUpdateService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTabsTest {

    @Rule
    public TemporaryFolder media = new TemporaryFolder();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.media(media.getRoot());
    }

    /** MainActivity, its update binding reaching the real AutoUpdateService (a null binder makes UpdateConnection throw). */
    static MainActivity startMain() {
        WebGridTest.bindUpdateService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Job 3: each main tab and local sub-tab shows its own fragment, alone, in fragment_container. */
    @Test
    public void tabsSwitchFragments() {
        main = startMain();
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
        click(R.id.local_rb_video);
        click(R.id.rd_dev_list);
        assertShown(DeviceListFragment.class, View.GONE);
        // Coming back to the local tab shows the pictures again, with their sub-tab checked.
        click(R.id.rd_local);
        assertShown(LocalImageFragment.class, View.VISIBLE);
        assertTrue(((RadioButton) main.findViewById(R.id.local_rb_image)).isChecked());
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void assertShown(Class<? extends Fragment> expected, int localTabs) {
        ShadowLooper.idleMainLooper();
        List<String> shown = new ArrayList<>();
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden() && f.getId() == R.id.fragment_container) {
                shown.add(f.getClass().getSimpleName());
            }
        }
        assertEquals("[" + expected.getSimpleName() + "]", shown.toString());
        assertEquals(localTabs, main.findViewById(R.id.local_radio_group).getVisibility());
    }
}
