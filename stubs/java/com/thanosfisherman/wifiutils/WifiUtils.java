// Stand-in for com.thanosfisherman.wifiutils.WifiUtils (a library no registry serves), written
// from its callers: only the members they call. It switches the phone's Wi-Fi and joins a network
// through the platform's WifiManager.
package com.thanosfisherman.wifiutils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public final class WifiUtils {

    /** Told on the main thread whether the phone joined the network in time. */
    public interface ConnectionSuccessListener {
        void isSuccessful(boolean isSuccess);
    }

    private static final long POLL_MILLIS = 500;

    private final WifiManager wifiManager;
    private String ssid;
    private String password;
    private long timeoutMillis = 30000;
    private ConnectionSuccessListener listener;

    private WifiUtils(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiUtils withContext(Context context) {
        return new WifiUtils(context);
    }

    public void enableWifi() {
        wifiManager.setWifiEnabled(true);
    }

    public void disableWifi() {
        wifiManager.setWifiEnabled(false);
    }

    public WifiUtils connectWith(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        return this;
    }

    public WifiUtils setTimeout(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public WifiUtils onConnectionResult(ConnectionSuccessListener listener) {
        this.listener = listener;
        return this;
    }

    /** Adds the network, enables it, then watches the connected SSID until it matches or time is up. */
    public void start() {
        final String quotedSsid = "\"" + ssid + "\"";
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quotedSsid;
        config.preSharedKey = "\"" + password + "\"";
        int networkId = wifiManager.addNetwork(config);
        if (networkId != -1) {
            wifiManager.enableNetwork(networkId, true);
            wifiManager.reconnect();
        }

        final Handler handler = new Handler(Looper.getMainLooper());
        final long deadline = SystemClock.uptimeMillis() + timeoutMillis;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (quotedSsid.equals(wifiManager.getConnectionInfo().getSSID())) {
                    listener.isSuccessful(true);
                } else if (SystemClock.uptimeMillis() >= deadline) {
                    listener.isSuccessful(false);
                } else {
                    handler.postDelayed(this, POLL_MILLIS);
                }
            }
        });
    }
}
