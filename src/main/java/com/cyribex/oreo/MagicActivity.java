package com.cyribex.oreo;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyribex.base.BaseActivity;

/**
 * A screen with nothing to show (its theme is translucent): it turns the phone's Wi-Fi hotspot on
 * and finishes at once. Where the phone refuses, the hotspot stays off and the caller's scan finds
 * nothing.
 */
public class MagicActivity extends BaseActivity {

    /**
     * The local-only hotspot stays on while its reservation is held and not closed, so it is kept
     * here after this screen has finished.
     */
    private static WifiManager.LocalOnlyHotspotReservation reservation;

    public static void useMagicActivityToTurnOn(Context context) {
        context.startActivity(new Intent(context, MagicActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        turnOnHotspot();
        finish();
    }

    private void turnOnHotspot() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                wifiManager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
                    @Override
                    public void onStarted(WifiManager.LocalOnlyHotspotReservation started) {
                        reservation = started;
                    }

                    @Override
                    public void onStopped() {
                        reservation = null;
                    }

                    @Override
                    public void onFailed(int reason) {
                        Log.w("MagicActivity", "Hotspot gagal dinyalakan: " + reason);
                    }
                }, new Handler(Looper.getMainLooper()));
            } else {
                // Before Android 8 the hotspot is switched through the hidden setWifiApEnabled;
                // a null configuration keeps the hotspot name and password saved on the phone.
                wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class)
                        .invoke(wifiManager, null, true);
            }
        } catch (Exception e) {
            Log.w("MagicActivity", "Hotspot tidak bisa dinyalakan", e);
        }
    }
}
