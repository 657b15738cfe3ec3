/*
 * Checks the menu reached from the device tab: MainActivity's menu icon starts MenuActivity, which
 * is built from that intent and then opens Update, About and a plain-text share chooser. The
 * stored "develop" preference drives the menu's developer icon, and the test sets it back to false
 * before closing.
 */
package com.dralerex.meecast;

import android.content.Intent;

import com.dralerex.meecast.common.AppUtils;
import com.dralerex.meecast.ui.AboutActivity;
import com.dralerex.meecast.ui.MenuActivity;
import com.dralerex.meecast.ui.UpdateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    /** The device tab's menu icon opens the menu; it opens Update, About and a share chooser. */
    @Test
    public void menuIconOpensMenuWhichOpensUpdateAboutAndShare() throws Exception {
        ActivityController<MainActivity> controller = TestHost.startMain();
        MainActivity main = controller.get();
        // getNextStartedActivity removes one intent per call, so the loop empties the queue left
        // by start-up.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // only what the click starts counts
        }
        main.findViewById(R.id.frame_device_icon_menu).performClick();
        Intent menuIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menuIntent.getComponent().getClassName());

        // The stored developer flag is shown, and the share entry leaves it alone.
        AppUtils.putPref("develop", true);
        // The preference is set before the menu is built, so its icon shows the stored value from
        // the start.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup().get();
        assertTrue(menu.findViewById(R.id.menu_develop_icon).isSelected());

        menu.findViewById(R.id.update_layout).performClick();
        assertEquals(UpdateActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.about_layout).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.develop_layout).performClick();
        // develop_layout starts a chooser wrapping an ACTION_SEND with plain text.
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("this is the MeeCast", share.getStringExtra(Intent.EXTRA_TEXT));
        // The preference is still true after that click, and the icon stays selected.
        assertEquals(true, AppUtils.getPref("develop", false));
        assertTrue(menu.findViewById(R.id.menu_develop_icon).isSelected());
        // Puts the preference back to false before MainActivity is closed.
        AppUtils.putPref("develop", false);
        TestHost.close(controller);
    }
}
