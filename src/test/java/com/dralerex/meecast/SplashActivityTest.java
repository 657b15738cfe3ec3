/*
 * Launches SplashActivity as the launcher does and follows its startup chain. The packet receiver
 * service is started and the config is fetched from the local web server. After a delay, the
 * expiry gate sends the app to NeedUpdateActivity and the splash finishes. The second test removes
 * the served config so the fetch gets a 404, then checks that nothing is saved and that a failure
 * flag is stored.
 */
package com.dralerex.meecast;

import android.content.Intent;

import com.dralerex.meecast.common.AppUtils;
import com.dralerex.meecast.communication.PacketReceiverService;
import com.dralerex.meecast.ui.NeedUpdateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    /** The launcher starts the receiver, fetches the config and, after 2 s, the expiry gate leads to NeedUpdateActivity. */
    @Test
    public void launchLeadsToNeedUpdateAfterTwoSeconds() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first started service must be the packet receiver.
        assertEquals(PacketReceiverService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(TestHost.waitFor(() -> TestHost.web.requests.contains("GET http://www.media-share.example/apk/website/mee_web.xml 200")));
        // Nothing is started yet even after the fetch, which shows that the navigation waits for
        // its delay rather than for the fetch.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertTrue(TestHost.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NeedUpdateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** A config the server lacks (404) counts as failed: no error page is kept as mee_web.xml; the launch moves on. */
    @Test
    public void missingConfigIsNotSavedAsTheFile() throws Exception {
        // TestHost.setUp copies the served files afresh for each test, so this deletion affects
        // only this test.
        new File(TestHost.www, "apk/website/mee_web.xml").delete();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(TestHost.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        assertFalse(new File(splash.getFilesDir(), "mee_web.xml").exists());
        // getPref is given true as its default, so reading false proves the failed fetch stored
        // that value.
        assertEquals(false, AppUtils.getPref("xml_suc", true));
    }
}
