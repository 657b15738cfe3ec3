/*
 * Robolectric test of DeviceActiveService's retry schedule after the device is refused activation.
 * It binds to the service, gets its remote interface through the stub's asInterface, and steps the
 * main looper by each scheduled delay. After each step it checks that the device is still
 * unactivated. After the tenth retry the queue must be empty and the limit logged once. A
 * connectivity broadcast must then cause one more check, which logs the limit again.
 */
package com.dralerex.meecast;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.dralerex.rm.DeviceActiveService;
import com.dralerex.rm.IDeviceActiveService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeviceActiveServiceTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    /** The refused device stays unactivated; checks retry after 1, 2 ... 10 minutes, then stop; a reconnect checks again. */
    @Test
    public void refusedActivationStaysUnactivatedAndRetries() {
        Intent bind = new Intent("com.dralerex.meecast.active").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ServiceController<DeviceActiveService> controller = Robolectric.buildService(DeviceActiveService.class, bind).create();
        IDeviceActiveService remote = IDeviceActiveService.DeviceActiveServiceStub.asInterface(controller.get().onBind(bind));
        ShadowLooper looper = ShadowLooper.shadowMainLooper();
        // Runs the first check, posted while the service was created.
        looper.idle();
        for (int minutes = 1; minutes <= 10; minutes++) {
            // The n-th retry is scheduled n minutes after the previous check: 1 minute, then 2,
            // and so on up to 10.
            assertEquals(minutes * 60_000L, nextTaskIn(looper));
            looper.idleFor(Duration.ofMinutes(minutes));
            assertEquals(0, remote.getDeviceStatus());
        }
        // After the tenth retry nothing is queued, so nextTaskIn gives -1.
        assertEquals(-1L, nextTaskIn(looper));
        assertEquals(1, ShadowLog.getLogsForTag("DeviceActiveService").stream()
                .filter(l -> l.msg.equals("Retry times is over flow.")).count());
        // The refused registration is reported as -1.
        assertEquals(-1, remote.getRegisterResult());

        // Back on the network: one more registration, no new schedule.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        looper.idle();
        // The reconnect's single check is refused again and logs the limit a second time.
        assertEquals(2, ShadowLog.getLogsForTag("DeviceActiveService").stream()
                .filter(l -> l.msg.equals("Retry times is over flow.")).count());
        assertEquals(0, remote.getDeviceStatus());
        controller.destroy();
    }

    /**
     * Milliseconds until the main looper's next task, or -1 when getNextScheduledTaskTime is zero
     * because the queue is empty; for example, a task at uptime 70,000 with the clock at 10,000
     * gives 60,000, which is one minute.
     */
    private static long nextTaskIn(ShadowLooper looper) {
        Duration next = looper.getNextScheduledTaskTime();
        return next.isZero() ? -1 : next.toMillis() - SystemClock.uptimeMillis();
    }
}
