/*
 * Checks the expiry screens under Robolectric. It verifies the need-update screen's texts and that
 * its button starts UpdateActivity and nothing more. It also verifies that a launcher intent
 * flagged as brought to the front makes the splash finish at once, without starting a service or
 * an activity and without fetching the config.
 */
package com.dralerex.meecast;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.dralerex.meecast.common.AppUtils;
import com.dralerex.meecast.ui.NeedUpdateActivity;
import com.dralerex.meecast.ui.UpdateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NeedUpdateActivityTest {

    @Before
    public void setUp() throws Exception {
        // TestHost.setUp clears the shared web request log, so the final check in the second test
        // sees only this test's requests.
        TestHost.setUp();
    }

    /** The expired-version screen says so, and its button opens UpdateActivity and nothing else. */
    @Test
    public void saysUpdateNeededAndButtonOpensUpdateOnly() {
        NeedUpdateActivity screen = Robolectric.buildActivity(NeedUpdateActivity.class).setup().get();
        assertEquals("This version has expired", ((TextView) screen.findViewById(R.id.need_update_title)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.need_update_message)).getText().toString().contains("Please update"));
        // Nothing is started before the click, so the intent read after it can only come from the
        // button.
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.need_update_btn).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
        // A second read returning null shows that the click started exactly one activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The expiry gate holds today; a launcher brought to the front finishes at once, starting and fetching nothing. */
    @Test
    public void gateHoldsAndBroughtToFrontLauncherOnlyFinishes() throws Exception {
        assertTrue(AppUtils.isBeforeCutoff());
        Application app = RuntimeEnvironment.getApplication();
        Intent front = new Intent(app, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, front).setup().get();
        // The splash is already finishing right after setup, before any looper time passes.
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
        // The sleep gives background threads time to run, and idling the main looper for 3 s runs
        // posted delays. Any delayed navigation, like the normal launch's 2 s wait, would then
        // show up in the next assertion.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // No request naming the config file means the splash skipped its fetch.
        assertTrue(TestHost.web.requests.stream().noneMatch(r -> r.contains("mee_web.xml")));
    }
}
