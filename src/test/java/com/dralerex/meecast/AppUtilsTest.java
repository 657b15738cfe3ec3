/*
 * Robolectric tests of AppUtils' static helpers: duration text, URL parts, big-endian packet
 * reads, blank checks, the local IP and cast URLs, gateway change tracking and toasts sent from a
 * background thread. The network tests change the shadowed WifiManager and ConnectivityManager
 * between calls. gatewayChanged keeps the last gateway in preferences, so its results depend on
 * the order of the calls.
 */
package com.dralerex.meecast;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.dralerex.meecast.common.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    /** formatDuration (playback bars, audio list): mm:ss below an hour, hh:mm:ss from an hour, more digits past 99 h. */
    @Test
    public void formatDurationAcrossUnitBoundaries() {
        // 59,999 ms gives 00:59, so milliseconds are cut down to whole seconds rather than rounded
        // up to a minute.
        assertEquals("00:59", AppUtils.formatDuration(59_999));
        assertEquals("59:59", AppUtils.formatDuration(3_599_999));
        // Exactly 3,600,000 ms, one hour, is the first value that gets an hours field.
        assertEquals("01:00:00", AppUtils.formatDuration(3_600_000));
        assertEquals("01:02:05", AppUtils.formatDuration(3_725_000));
        // 100 hours: the hours field widens to three digits instead of wrapping.
        assertEquals("100:00:00", AppUtils.formatDuration(360_000_000));
    }

    /** getQueryParam (YouTube thumbnails) and getFileName (downloads, served files): URL parts by their rules. */
    @Test
    public void queryParamAndFileNameFromUrls() {
        assertEquals("abc123", AppUtils.getQueryParam("https://www.youtube.com/watch?v=abc123&t=5"));
        // A parameter with an empty value is passed over, so the next parameter's value is
        // returned.
        assertEquals("2", AppUtils.getQueryParam("http://a/b?x=&y=2"));
        // Both a parameter with no '=' and one with two '=' are skipped, leaving y's value.
        assertEquals("3", AppUtils.getQueryParam("http://a/b?flag&x=1=2&y=3"));
        assertNull(AppUtils.getQueryParam("http://a/b?flag"));
        assertNull(AppUtils.getQueryParam("https://www.youtube.com/embed/abc123"));

        assertEquals("web_list.xml", AppUtils.getFileName("http://www.videohub.example/apk/website/web_list.xml"));
        // Everything after the last slash is kept, query string included.
        assertEquals("app.apk?v=2", AppUtils.getFileName("https://www.update-server.example/apk/app.apk?v=2"));
        assertEquals("mee_web.xml", AppUtils.getFileName("mee_web.xml"));
        // A trailing slash leaves an empty name.
        assertEquals("", AppUtils.getFileName("http://www.tvcast.example/"));
    }

    /** Packet reading: big-endian, bytes unsigned, read at the given offset. */
    @Test
    public void readIntAndShortAreBigEndianUnsigned() {
        byte[] data = {9, (byte) 0xff, (byte) 0xfe, 0x01, 0x02, (byte) 0x80};
        // Offset 1 skips the leading 9; the next four bytes, read in order, give the int.
        assertEquals(0xfffe0102, AppUtils.readInt(data, 1));
        // The two bytes at offset 1 are read unsigned, so the result is 65534 rather than a
        // negative number.
        assertEquals(65534, AppUtils.readShort(data, 1));
        // The last byte, 0x80, is not sign-extended, so it adds 0x80 to 0x0200.
        assertEquals(0x0280, AppUtils.readShort(data, 4));
        assertTrue(AppUtils.isBlank(null) && AppUtils.isBlank(" \t"));
    }

    /** getLocalIp (the host of every cast URL): the Wi-Fi address, else the tethering fallback; gatewayChanged follows DHCP. */
    @Test
    public void localIpAndGatewayFollowTheNetwork() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("127.0.0.1", AppUtils.getLocalIp(app));
        // The type (2) and the id ("42") are joined directly after the port's slash.
        assertEquals("http://127.0.0.1:18085/242", AppUtils.buildUrl(AppUtils.getLocalIp(app), 18085, 2, "42"));

        // The first call finds no stored gateway and reports a change; the second finds the same
        // one and reports none.
        assertTrue(AppUtils.gatewayChanged());
        assertFalse(AppUtils.gatewayChanged());
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0101a8c0;
        shadowOf(wifi).setDhcpInfo(dhcp);
        assertTrue(AppUtils.gatewayChanged());
        // The new gateway is saved in dotted form under the "gateway" preference.
        assertEquals("192.168.1.1", AppUtils.getPref("gateway", ""));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the tethering address is returned in place of the Wi-Fi one.
        assertEquals("192.168.42.129", AppUtils.getLocalIp(app));
    }

    /** showToast from a background thread with no Looper returns at once; the toast is shown. */
    @Test
    public void toastFromABackgroundThreadReturns() throws Exception {
        // The thread has no Looper, so showToast must hand the toast to the main thread instead of
        // showing it on the caller.
        Thread caller = new Thread(() -> AppUtils.showToast(RuntimeEnvironment.getApplication(), "Sent"));
        caller.start();
        caller.join(5000);
        assertFalse("caller blocked", caller.isAlive());
        // Runs the toast that was posted to the main looper, so that the shadow can see its text.
        ShadowLooper.idleMainLooper();
        assertEquals("Sent", ShadowToast.getTextOfLatestToast());
    }
}
