/*
 * Robolectric test of DeviceIds.getDeviceId when no hardware id is available. It checks that the
 * id comes from the uuid stored in the "uuid" preferences. When none is stored, a uuid is created
 * once, saved, and then reused.
 */
package com.dralerex.meecast;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.DeviceIds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdsTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        // No ANDROID_ID, MAC or serial: the id comes from the stored uuid.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // An empty MAC means the MAC-based id cannot be used, which forces the uuid path.
        shadowOf(wifi.getConnectionInfo()).setMacAddress("");
    }

    /** getOrCreateUuid returns the stored uuid; with none it stores a new one and keeps returning it. */
    @Test
    public void deviceIdComesFromTheStoredUuidAndStaysTheSame() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences uuid = app.getSharedPreferences("uuid", Context.MODE_PRIVATE);
        uuid.edit().putString("uuid", "cafe1234").commit();
        // The id is the stored text written as hex, two digits per character, so the eight
        // characters of "cafe1234" give sixteen digits.
        assertEquals("6361666531323334", DeviceIds.getDeviceId(app));

        uuid.edit().clear().commit();
        String first = DeviceIds.getDeviceId(app);
        String stored = uuid.getString("uuid", "unknown");
        // "unknown" is only the getString default, so a different value proves a uuid was saved.
        assertNotEquals("unknown", stored);
        // The second call reads back the saved uuid instead of creating another, so the id stays
        // the same.
        assertEquals(first, DeviceIds.getDeviceId(app));
        assertEquals(stored, uuid.getString("uuid", "unknown"));
    }
}
