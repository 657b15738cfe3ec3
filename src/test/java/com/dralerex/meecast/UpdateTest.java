/*
 * Tests the update flow against the app_update.xml and APK served by the local web server. It
 * covers the update screen's offer, and the main screen's dialog through download and the
 * install-permission screen to the install intent. It also covers ApkDownloadTask's failure,
 * resume and MD5 rules. Each test binds AutoUpdateService first. tearDown closes any screen a test
 * opened and removes the folder under /data/data that one test links to the app's files dir.
 */
package com.dralerex.meecast;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dralerex.meecast.ui.AndroidOPermissionActivity;
import com.dralerex.meecast.ui.UpdateActivity;
import com.dralerex.meecast.update.ApkDownloadTask;
import com.dralerex.meecast.update.AutoUpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** app_update.xml (HTTPS) offers 1.1, code 2, over the app's 1.0, code 1; download, MD5, install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * The request-log entry that shows the APK was fetched with status 200.
     */
    private static final String APK = "GET https://www.update-server.example/apk/app.apk 200";
    /** The host's part: on Android the app's files dir is /data/data/<package>/files, where the app saves the APK. */
    private static final Path APP_DATA = Paths.get("/data/data/com.dralerex.meecast");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by updateScreen or by startMain, so that tearDown can close the screen together with its
     * services.
     */
    private ActivityController<?> screen;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        // Registers the real update service, so the screens' bindService calls for this action
        // reach it.
        TestHost.bind(new Intent("com.dralerex.meecast.update").setPackage(app.getPackageName()), AutoUpdateService.class);
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            TestHost.close(screen);
        }
        // The link is removed before its parent. deleteIfExists deletes a symbolic link itself
        // rather than its target, and it fails on a non-empty directory.
        Files.deleteIfExists(APP_DATA.resolve("files"));
        Files.deleteIfExists(APP_DATA);
    }

    /** The update screen checks once bound; offers 1.1 with its message; OK downloads the APK. */
    @Test
    public void updateScreenOffersTheNewerVersion() throws Exception {
        UpdateActivity a = updateScreen();
        // The check runs in the background, so wait for the new-version field to become visible.
        assertTrue(TestHost.waitFor(() -> a.findViewById(R.id.update_new_version).getVisibility() == View.VISIBLE));
        assertEquals("1.1", text(a, R.id.update_new_version));
        assertEquals("Stand-in update", text(a, R.id.update_new_message));
        // The same offer also opens an alert dialog whose message joins the version, the text and
        // a question.
        assertEquals("Version 1.1:\nStand-in update\nUpdate now?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        accept();
        assertTrue(TestHost.waitFor(() -> TestHost.web.requests.contains(APK)));
    }

    /** The main screen's own dialog: Update downloads the APK; its MD5 matching, it's installed via the install-permission screen (SDK 35). */
    @Test
    public void mainScreenUpdateIsDownloadedAndInstalledViaThePermissionScreen() throws Exception {
        Files.createDirectories(APP_DATA);
        Files.deleteIfExists(APP_DATA.resolve("files"));
        // Per APP_DATA, the app saves the APK under /data/data/<package>/files. This link points
        // that path at Robolectric's files dir, where the app can read the file back.
        Files.createSymbolicLink(APP_DATA.resolve("files"), app.getFilesDir().toPath());
        // startMain binds the update service again along with the others, and accept waits for the
        // main screen's update dialog.
        screen = TestHost.startMain();
        accept();
        assertTrue(TestHost.waitFor(() -> TestHost.web.requests.contains(APK)));
        Intent[] next = new Intent[1];
        // started drops other started activities until one names AndroidOPermissionActivity. The
        // one-element array lets the lambda hand that intent out.
        assertTrue("permission screen", TestHost.waitFor(() -> (next[0] = started("AndroidOPermissionActivity")) != null));
        AndroidOPermissionActivity permission = Robolectric.buildActivity(AndroidOPermissionActivity.class, next[0]).setup().get();
        // The permission screen must ask the settings screen for unknown-sources access for a
        // result.
        ShadowActivity.IntentForResult settings = shadowOf(permission).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        // Installs are allowed before RESULT_OK (-1) is delivered, so the screen goes on to start
        // the install.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(permission).receiveResult(settings.intent, -1, null);
        Intent install = started(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed to the installer through the app's FileProvider as a content URI.
        assertTrue(install.getData().toString().startsWith("content://com.dralerex.meecast.fileprovider/"));
    }

    /** A download whose server is gone ends after its three tries with status 2 (failed). */
    @Test
    public void failedDownloadEndsAfterItsTries() throws Exception {
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        ApkDownloadTask task = new ApkDownloadTask(app);
        // The URL uses a loopback port the local servers do not take, so the tries are expected to
        // fail.
        task.setDownloadUrl("http://127.0.0.1:9/apk/app.apk");
        task.setApkPath(new File(app.getFilesDir(), "app.apk").getPath());
        task.setListener(statuses::add);
        task.start();
        assertTrue(TestHost.waitFor(() -> !statuses.isEmpty()));
        // A single entry shows that the listener reports once, after all tries, not after each
        // one.
        assertEquals("[2]", statuses.toString());
    }

    /** A download resumed at an offset asks the server for the rest (Range) and writes it there: the APK whole, its MD5 matching. */
    @Test
    public void resumedDownloadAsksForTheRest() throws Exception {
        byte[] apk = Files.readAllBytes(Paths.get("stubs/www/apk/app.apk"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Serves the APK from the offset in any Range header. All non-digits are stripped, so
        // "bytes=100-" gives 100, answered with 206 and the remaining length. Without the header,
        // it answers 200 with the whole file.
        server.createContext("/", x -> {
            String range = x.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            x.sendResponseHeaders(range == null ? 200 : 206, apk.length - from);
            x.getResponseBody().write(apk, from, apk.length - from);
            x.close();
        });
        server.start();
        File file = new File(app.getFilesDir(), "app.apk");
        // The first 100 bytes are already on disk; the resumed download must append after them.
        Files.write(file.toPath(), Arrays.copyOf(apk, 100));
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        ApkDownloadTask task = new ApkDownloadTask(app);
        task.setDownloadUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");
        task.setApkPath(file.getPath());
        // The offset matches the bytes written above. The expected MD5 is the whole file's, the
        // same one md5IsTheFilesHexDigest checks, so status 1 proves the two parts joined
        // correctly.
        task.setStartOffset(100);
        task.setExpectedMd5("082a0e43570ffd7053151effe64ee4a6");
        task.setListener(statuses::add);
        task.start();
        assertTrue(TestHost.waitFor(() -> !statuses.isEmpty()));
        // The server is stopped only after a status arrives, so the request is not cut off.
        server.stop(0);
        assertEquals("[1]", statuses.toString());
    }

    /** Same version code: "latest", no offer. */
    @Test
    public void sameVersionIsLatest() throws Exception {
        File xml = new File(TestHost.www, "apk/app_update.xml");
        // Replacing the code element's 2 with 1 makes the offered version code equal the app's
        // own.
        Files.write(xml.toPath(), new String(Files.readAllBytes(xml.toPath())).replace(">2<", ">1<").getBytes());
        UpdateActivity a = updateScreen();
        assertTrue(TestHost.waitFor(() -> "You have the latest version".equals(text(a, R.id.update_status_msg))));
        // With nothing newer, no alert dialog is shown at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The download's MD5: lower-case hex, leading zero kept; no file, null. */
    @Test
    public void md5IsTheFilesHexDigest() {
        assertEquals("082a0e43570ffd7053151effe64ee4a6", new ApkDownloadTask(app).computeMd5("stubs/www/apk/app.apk"));
        // A missing file gives null rather than throwing.
        assertNull(new ApkDownloadTask(app).computeMd5("stubs/none.apk"));
    }

    private UpdateActivity updateScreen() {
        // setup() runs create, start and resume, so the screen binds the service and starts its
        // check.
        screen = Robolectric.buildActivity(UpdateActivity.class).setup();
        return (UpdateActivity) screen.get();
    }

    private static String text(UpdateActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The next activity started with this action or class name. */
    private Intent started(String what) {
        Intent i;
        // Pops started activities until one whose action and component text contains the string,
        // and returns null when none is left. Each intent it skips is consumed.
        while ((i = shadowOf(app).getNextStartedActivity()) != null && !(i.getAction() + i.getComponent()).contains(what)) {
        }
        return i;
    }

    private static void accept() throws Exception {
        // Waits up to 10 s for an alert dialog, presses its positive button, then idles so the
        // click's work runs.
        assertTrue("update dialog", TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
