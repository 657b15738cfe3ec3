package com.dralerex.meecast;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import com.dralerex.meecast.communication.ControllerService;
import com.dralerex.meecast.communication.PacketReceiverService;
import com.dralerex.meecast.update.AutoUpdateService;
import com.dralerex.rm.DeviceActiveService;

import standin.BoxStandIn;
import standin.MediaStoreStandIn;
import standin.WebStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in tests: one TV box and one web server stand-in for the whole run (they keep
 * their ports), a copy of stubs/www that a test may change, Wi-Fi connected with this machine's
 * address, and a wait that runs the main looper while background threads work.
 */
public final class TestHost {
    public static BoxStandIn box;
    public static WebStandIn web;
    public static File www;
    /** Services the test brought up; close() destroys them. */
    static final List<ServiceController<?>> SERVICES = new ArrayList<>();

    private TestHost() {
    }

    /** Starts the stand-ins once, lays out a fresh copy of stubs/www, forgets earlier tests' services, and sets Wi-Fi up. */
    public static synchronized void setUp() throws Exception {
        if (box == null) {
            www = Files.createTempDirectory("www").toFile();
            box = new BoxStandIn("Living room", 1, "10000").start();
            web = new WebStandIn().start(www);
        }
        copy(new File("stubs/www").toPath(), www.toPath());
        SERVICES.clear(); // a test that closed no screen leaves its bound services here
        box.received.clear();
        web.requests.clear();
        wifi();
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Wi-Fi connected, with 127.0.0.1 as the phone's address and the gateway. */
    public static void wifi() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifiManager).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.gateway = 0x0100007f;
        shadowOf(wifiManager).setDhcpInfo(dhcp);
    }

    /** Serves the media store stand-in from the given folder. */
    public static void media(File folder) {
        MediaStoreStandIn.setFolder(folder);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    /** Runs the main looper until the condition holds or 10 s pass; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return condition.getAsBoolean();
    }

    /** The next thing the box received, within 10 s, while the main looper runs. */
    public static BoxStandIn.Received next() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            BoxStandIn.Received r = box.received.poll(50, TimeUnit.MILLISECONDS);
            if (r != null) {
                return r;
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return null;
    }

    /** MainActivity as the app starts it: packet receiver running (as the splash leaves it), the real services it binds. */
    public static ActivityController<MainActivity> startMain() {
        Application app = RuntimeEnvironment.getApplication();
        SERVICES.add(Robolectric.buildService(PacketReceiverService.class).create().startCommand(0, 1));
        bind(new Intent(app, ControllerService.class), ControllerService.class);
        bind(new Intent("com.dralerex.meecast.update").setPackage(app.getPackageName()), AutoUpdateService.class);
        bind(new Intent("com.dralerex.meecast.active").setPackage(app.getPackageName()), DeviceActiveService.class);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static void bind(Intent intent, Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<? extends Service> service = Robolectric.buildService(type).create();
        SERVICES.add(service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.get().onBind(intent));
    }

    /** Closes all (the receivers free their ports), drains the main looper (a dropped bus event stops main-thread delivery). */
    public static void close(ActivityController<?> controller) throws Exception {
        controller.pause().stop().destroy();
        Thread.sleep(200);
        SERVICES.forEach(ServiceController::destroy);
        SERVICES.clear();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Runs the IntentServices the app started so far, as the system would. */
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                Class<?> type = i.getComponent() == null ? Object.class : Class.forName(i.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildService(type.asSubclass(IntentService.class), i).create().startCommand(0, 1);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
