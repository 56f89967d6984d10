package com.cyribex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.cyribex.R;
import com.cyribex.util.GlobalVar;
import com.cyribex.util.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** What the screen tests share: the phone's state, and moving between the app's screens. */
final class Screens {

    /** The device host of the test network namespace. */
    static final String DEVICE = "192.168.43.2";

    private Screens() {
    }

    /** Permissions granted, nothing saved (or the given hotspot and IP), not connected. */
    static PreferenceHelper phone(String hotspot, String ip) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES);
        GlobalVar.getInstance().setKonek(false);
        PreferenceHelper prefs = new PreferenceHelper(app);
        prefs.putIntro("no");
        prefs.putHotspot(hotspot);
        prefs.putIp(ip);
        return prefs;
    }

    static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The intent the screen started last, checked to open the given screen. */
    static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Hands the finished child's result to the screen that started it with the given intent. */
    static void back(Activity child, Activity parent, Intent sent) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(sent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static void click(Activity screen, int id) {
        screen.getWindow().getDecorView().findViewById(id).performClick();
    }

    /** Runs the main thread until the screen's progress overlay is gone (a scan, a wait, a request). */
    static void settle(Activity screen) throws InterruptedException {
        View progress = screen.findViewById(R.id.progressBar);
        for (int i = 0; i < 200 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
