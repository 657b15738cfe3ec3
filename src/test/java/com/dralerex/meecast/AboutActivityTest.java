/*
 * Robolectric test of AboutActivity's web view. It checks that the contact page is loaded first.
 * It then checks that back, whether from the key or the back icon, calls goBack while the web view
 * has a page to return to, and otherwise finishes the activity. The shadow web view records the
 * last loaded URL and counts goBack calls, so the test fills its history by hand and reads that
 * count after each back.
 */
package com.dralerex.meecast;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.dralerex.meecast.ui.AboutActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private static final String CONTACT = "http://www.tvcast.example/contact.html";

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    /** The contact page is shown; back (key, then the back icon) steps back a followed link, else closes. */
    @Test
    public void showsContactPageAndBackStepsBackOrCloses() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ShadowWebView web = shadowOf((WebView) about.findViewById(R.id.webview_about));
        assertEquals(CONTACT, web.getLastLoadedUrl());

        // The browser's part: the contact page, then a link the user followed from it.
        web.pushEntryToHistory(CONTACT);
        web.pushEntryToHistory("http://www.tvcast.example/team.html");
        // The key is consumed: goBack runs once and the activity keeps running.
        assertTrue(about.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(about.isFinishing());

        // The goBack above left only the contact page, so one more entry is pushed to give the
        // icon a page to step back to.
        web.pushEntryToHistory("http://www.tvcast.example/team.html");
        about.findViewById(R.id.about_icon_back).performClick();
        assertEquals(2, web.getGoBackInvocations());
        assertFalse(about.isFinishing());
        // With only the contact page left, the icon calls no goBack; the count stays at 2 and the
        // activity finishes instead.
        about.findViewById(R.id.about_icon_back).performClick();
        assertEquals(2, web.getGoBackInvocations());
        assertTrue(about.isFinishing());
    }
}
