/*
 * Walks the user through turning on Wi-Fi and joining the device's own access point, then takes
 * the DHCP gateway address as the device's IP, stores it in GlobalVar and opens HotspotActivity2.
 * The overlay button and the next button both call turnOnWifi. On Android O and later the network
 * is configured through WifiManager and the gateway is read after a five-second wait on a
 * background thread; on older versions WifiUtils connects with a five-second timeout and reports
 * to checkResult. Progress visibility acts as the busy flag for onBackPressed, and a RESULT_OK
 * from the next screen is passed back with wantHotspot set.
 */
package com.cyribex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.cyribex.R;
import com.cyribex.oreo.PermissionsActivity;
import com.cyribex.util.FontUtils;
import com.cyribex.util.GlobalVar;
import com.thanosfisherman.wifiutils.WifiUtils;

import outlander.showcaseview.ShowcaseViewBuilder;

public class HotspotActivity1 extends PermissionsActivity implements View.OnClickListener {
    /**
     * Visible only while a connection attempt is running; onBackPressed reads it to decide whether
     * leaving is allowed.
     */
    private LinearLayout progressLayout;
    /**
     * Set when the overlay button starts an attempt and cleared when the attempt resolves, on
     * either API path; onPermissionsOkay retries only while it is true.
     */
    private boolean isWifi=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_hotspot1);

        LinearLayout backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        LinearLayout nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);

        TextView header = findViewById(R.id.header);
        header.setTypeface(FontUtils.loadFontFromAssets(this, 5));

        progressLayout = findViewById(R.id.progressBar);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout params are not applied here; addCustomView
        // below places it in the overlay.
        final View fabDescriptionView = inflater.inflate(R.layout.fab_description_view,null);
        // Padding is in raw pixels, so the 400 top offset is not scaled by screen density.
        fabDescriptionView.setPadding(20,400,20,0);
        TextView textView = fabDescriptionView.findViewById(R.id.textView);
        TextView descTextView = fabDescriptionView.findViewById(R.id.descriptionTextView);

        View target =  findViewById(R.id.wifiLayout);
        textView.setText("Nyalakan Wifi");
        descTextView.setText("Nyalakan Wifi pada smartphone Anda");

        // Second description view, right-aligned and attached below the target with
        // Gravity.BOTTOM, while the first is attached with Gravity.TOP.
        final View wifiDescView = inflater.inflate(R.layout.fab_description_view2,null);
        TextView textView2 = wifiDescView.findViewById(R.id.textView);
        TextView descTextView2 = wifiDescView.findViewById(R.id.descriptionTextView);

        textView2.setText("Matikan Data Selular");
        textView2.setGravity(Gravity.RIGHT);
        descTextView2.setText("Untuk Android OS 6.0 atau Marshmallow, matikan data selular Anda");
        descTextView2.setGravity(Gravity.RIGHT);

        // Ring width and margin are given in dp and converted to pixels; at a density of 3.0, 20
        // dp becomes 60 px and 70 dp becomes 210 px. The colors are ARGB, and an alpha of 0xDD is
        // 221 of 255, so the overlay is about 87% opaque.
        final ShowcaseViewBuilder showcaseViewBuilder = ShowcaseViewBuilder.init(HotspotActivity1.this)
                .setTargetView(target)
                .setBackgroundOverlayColor(0xDD4D4D4D)
                .setRingColor(0xCC8E8E8E)
                .setRingWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()))
                .addCustomView(wifiDescView, Gravity.BOTTOM)
                .addCustomView(fabDescriptionView, Gravity.TOP)
                .setCustomViewMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics()));

        showcaseViewBuilder.show();
        showcaseViewBuilder.setClickListenerOnView(R.id.btn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showcaseViewBuilder.hide();
                // Set before turnOnWifi so that a later onPermissionsOkay call repeats this
                // attempt.
                isWifi=true;
                turnOnWifi();
            }
        });

    }

    /**
     * Override of the base class hook; it reconnects only for an attempt started from the overlay
     * that has not resolved yet.
     */
    @Override
    public void onPermissionsOkay() {
        if(isWifi){
            turnOnWifi();
        }
    }


    /**
     * Shows progress and blocks touches, enables Wi-Fi, then branches on the API level. Each
     * branch ends by hiding progress, clearing the touch block and resetting isWifi: in the
     * delayed UI runnable on O and later, or in checkResult otherwise.
     */
    private void turnOnWifi(){
        progressLayout.setVisibility(View.VISIBLE);
        // With FLAG_NOT_TOUCHABLE the window ignores touch events, so no second attempt can be
        // started by tapping; the back key still reaches onBackPressed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        WifiUtils.withContext(getApplicationContext()).enableWifi();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            oreoWifi();
            // Give the device time to join the network before reading the gateway address
            new Thread(){
                public void run(){
                    try{
                        // wait() must hold the monitor of the object it is called on, which here
                        // is the Thread itself; nothing notifies it, so the call returns after
                        // about 5000 ms.
                        synchronized(this){
                            wait(5000);
                            // Views and the window may only be changed on the UI thread, so the
                            // result handling is posted there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressLayout.setVisibility(View.GONE);
                                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    isWifi=false;
                                    String ipaddress = Formatter.formatIpAddress(((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getDhcpInfo().gateway);
                                    Log.d("address", ipaddress);
                                    if (ipaddress.equals("0.0.0.0")){
                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HotspotActivity1.this);
                                        alertDialogBuilder.setMessage("Gagal terhubung dengan device. Pastikan device KICO dan wifi smartphone Anda sudah aktif.");
                                        alertDialogBuilder.setNeutralButton("Oke", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });

                                        final AlertDialog dialog = alertDialogBuilder.create();
                                        // getButton returns null until the dialog has been shown,
                                        // so the button color is set in the show listener.
                                        dialog.setOnShowListener( new DialogInterface.OnShowListener() {
                                            @Override
                                            public void onShow(DialogInterface arg0) {
                                                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.darkgray));
                                            }
                                        });
                                        dialog.show();
                                    } else{
                                        // HotspotActivity2 builds its API client from this stored
                                        // address.
                                        GlobalVar.getInstance().setAlamatIp(ipaddress);
                                        Intent i = new Intent(HotspotActivity1.this, HotspotActivity2.class);
                                        // Request code 1 is the one that onActivityResult
                                        // forwards.
                                        startActivityForResult(i, 1);
                                    }
                                }
                            });

                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            // Before O, WifiUtils joins the fixed network name and key itself and gives up after
            // 5000 ms; either outcome is passed to checkResult.
            WifiUtils.withContext(getApplicationContext())
                    .connectWith("KICO", "kico12345")
                    .setTimeout(5000)
                    .onConnectionResult(connected -> checkResult(connected))
                    .start();
        }

    }

    /**
     * The next button calls turnOnWifi without setting isWifi, so onPermissionsOkay will not
     * repeat an attempt started here.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.backButton){
            onBackPressed();
        } else if(v.getId()==R.id.nextButton){
            turnOnWifi();
        }
    }

    /**
     * Quoted SSID and key strings are how WifiConfiguration marks them as ASCII text rather than
     * hex. The network the phone is on now is removed and the list saved, the new entry is added,
     * and the saved list is then searched by quoted SSID to get its networkId.
     */
    private void oreoWifi(){
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = "\"" + "KICO" + "\"";
        wifiConfig.preSharedKey = "\"" + "kico12345" + "\"";
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.removeNetwork(wifiManager.getConnectionInfo().getNetworkId());
        wifiManager.saveConfiguration();

        wifiManager.addNetwork(wifiConfig);
        for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
            // SSID can be null for some saved entries, so it is checked before the comparison;
            // break stops at the first match.
            if (config.SSID != null && config.SSID.equals("\"" + "KICO" + "\"")) {
                wifiManager.disconnect();
                // Passing true to enableNetwork disables the other saved networks, so the phone
                // connects only to this one.
                wifiManager.enableNetwork(config.networkId, true);
                wifiManager.reconnect();

                break;
            }
        }
    }

    private void checkResult(boolean connected) {
        progressLayout.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        isWifi=false;
        if (connected) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService (Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            String ipaddress = Formatter.formatIpAddress(dhcpInfo.gateway);
            Log.d("ipaddress", ipaddress);
            GlobalVar.getInstance().setAlamatIp(ipaddress);
            Intent i = new Intent(HotspotActivity1.this, HotspotActivity2.class);
            startActivityForResult(i, 1);
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HotspotActivity1.this);
            alertDialogBuilder.setMessage("Gagal terhubung dengan device. Pastikan device KICO dan wifi smartphone Anda sudah aktif.");
            // Retry puts the screen back into the busy state and runs the same connection with
            // checkResult as its callback, so each further failure opens a new dialog.
            alertDialogBuilder.setPositiveButton("Coba lagi", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    progressLayout.setVisibility(View.VISIBLE);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    WifiUtils.withContext(getApplicationContext())
                            .connectWith("KICO", "kico12345")
                            .setTimeout(5000)
                            .onConnectionResult(retryConnected -> checkResult(retryConnected))
                            .start();
                }
            });
            alertDialogBuilder.setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Closing leaves the user on this screen with progress already hidden; the
                    // next button can start a new attempt.
                    dialog.cancel();
                }
            });

            final AlertDialog dialog = alertDialogBuilder.create();
            dialog.setOnShowListener( new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    // Both buttons are recolored after show, for the same reason as in the O path
                    // dialog.
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.darkgray));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.darkgray));
                }
            });
            dialog.show();
        }
    }

    /**
     * A RESULT_OK from HotspotActivity2, which it forwards from HotspotActivity3, is passed up
     * with wantHotspot true and this screen closes. Any other result keeps this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1){
            if(resultCode==RESULT_OK){
                Intent intent = new Intent();
                intent.putExtra("wantHotspot", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is refused while a connection is in progress.
        if(progressLayout.getVisibility()!=View.VISIBLE){
            super.onBackPressed();
        } else {
            Toast.makeText(this, "Sedang memproses data...", Toast.LENGTH_SHORT).show();
        }
    }

}
