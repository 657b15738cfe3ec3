/*
 * The start: plays the host's part and no more. It brings up the stand-in web servers (stubs/www)
 * and the TV box, sets Wi-Fi connected with this machine's address, launches the app from its
 * launcher screen (SplashActivity) in Robolectric, lets the splash's 2 s pass, and prints which
 * screen is shown and the texts on it. Run it with `bash .ci/start` (see README).
 */
package launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralerex.meecast.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import standin.BoxStandIn;
import standin.WebStandIn;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        WebStandIn web = new WebStandIn().start(new File("stubs/www"));
        BoxStandIn box = new BoxStandIn("Living room", 1, "10000").start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            WifiInfo wifi = ShadowWifiInfo.newInstance();
            shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
            shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            for (int i = 0; i < 30 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            System.out.println("services started: " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
            System.out.println("web requests: " + web.requests);
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next == null) {
                System.out.println("no screen opened; splash finishing: " + splash.isFinishing());
                return;
            }
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity shown = Robolectric.buildActivity(screen, next).setup().get();
            System.out.println("screen shown: " + screen.getSimpleName() + " (splash finished: " + splash.isFinishing() + ")");
            printTexts(shown.getWindow().getDecorView());
        } finally {
            box.stop();
            web.stop();
        }
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
