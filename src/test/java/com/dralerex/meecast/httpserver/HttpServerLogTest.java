package com.dralerex.meecast.httpserver;

import com.dralerex.meecast.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpServerLogTest {

    private File log;
    private ServiceController<HttpServerService> controller;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        log = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "mylog");
        log.delete();
    }

    /** The server holds port 18085 for the whole run unless its service is destroyed. */
    @After
    public void tearDown() {
        if (controller != null && controller.get().server.isAlive()) {
            controller.destroy();
        }
    }

    /** The media server writes a start line, an alive line every 10 s, and a stop line to mylog; stopped, it stays stopped. */
    @Test
    public void serverWritesStartAliveAndStopLines() throws Exception {
        controller = Robolectric.buildService(HttpServerService.class).create();
        assertTrue(TestHost.waitFor(() -> lines().size() == 1));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(TestHost.waitFor(() -> lines().size() == 2));
        controller.destroy();
        assertTrue(TestHost.waitFor(() -> lines().size() == 3));
        List<String> lines = lines();
        assertTrue(lines.get(0), lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d ?HttpServer start"));
        assertTrue(lines.get(1), lines.get(1).endsWith("HttpServer is alive"));
        assertTrue(lines.get(2), lines.get(2).endsWith("HttpServer stop"));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // no alive check restarts it
        assertFalse(controller.get().server.isAlive());
    }

    /** The alive check restarts a server found stopped, and logs both. */
    @Test
    public void aliveCheckRestartsAStoppedServer() throws Exception {
        controller = Robolectric.buildService(HttpServerService.class).create();
        assertTrue(TestHost.waitFor(() -> lines().size() == 1));
        controller.get().server.stop();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(TestHost.waitFor(() -> lines().size() == 3));
        // Each line is written by its own thread, so these two may land in either order.
        List<String> after = lines().subList(1, 3);
        assertTrue(after.toString(), after.stream().anyMatch(l -> l.endsWith("HttpServer is stopped ")));
        assertTrue(after.toString(), after.stream().anyMatch(l -> l.endsWith("HttpServer start")));
        assertTrue(controller.get().server.isAlive());
    }

    /** MyApplication.onCreate initialises crash reporting. */
    @Test
    public void appStartInitialisesCrashReporting() {
        assertTrue(ShadowLog.getLogsForTag("CrashReport").stream().anyMatch(l -> l.msg.contains("YOUR_BUGLY_APP_ID")));
    }

    private List<String> lines() {
        try {
            return log.exists() ? Files.readAllLines(log.toPath()) : Collections.emptyList();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
