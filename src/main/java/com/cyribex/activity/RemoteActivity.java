/*
 * Remote-control screen that finds a device on the local network and sends it playback commands
 * over HTTP. A saved hotspot preference decides whether the connect button or the on/off switch is
 * shown. Switching on runs startConnection: it turns Wi-Fi off, calls MagicActivity, then scans
 * the ARP table on a background thread while a five-second timer runs, after which konek either
 * accepts the saved IP or hands the found addresses to ListIpActivity. Every child screen is
 * started with request code 1 and answers through onActivityResult. The connected flag in the
 * GlobalVar singleton drives the switch and status text, and each command blocks touches until its
 * call ends.
 */
package com.cyribex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.cyribex.R;
import com.cyribex.oreo.MagicActivity;
import com.cyribex.oreo.PermissionsActivity;
import com.cyribex.rest.APIClient;
import com.cyribex.rest.APIInterface;
import com.cyribex.util.FontUtils;
import com.cyribex.util.GlobalVar;
import com.cyribex.util.PreferenceHelper;
import com.cyribex.util.Utility;
import com.suke.widget.SwitchButton;
import com.thanosfisherman.wifiutils.WifiUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.ResponseBody;

import outlander.showcaseview.ShowcaseViewBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles every click itself through the single onClick, which picks a branch by view id. Extends
 * PermissionsActivity, whose onPermissionsOkay hook is overridden below to resume a pending scan.
 */
public class RemoteActivity extends PermissionsActivity implements View.OnClickListener{

    /**
     * progressLayout doubles as a busy marker: while it is visible the window ignores touches and
     * back is refused. controlLayout and numericLayout act as two tabs that swap remoteLayout
     * (playback buttons) with nomerLayout (number pad).
     */
    private LinearLayout progressLayout, controlLayout, numericLayout, nomerLayout;
    private SwitchButton switchButton;
    private Button koneksi;
    private TextView status;
    private ImageView controlImg, numberImg;
    private EditText noEdit;
    private RelativeLayout remoteLayout;

    private PreferenceHelper preferenceHelper;
    /**
     * Replaced with a new CopyOnWriteArrayList at the start of each scan. The scan thread appends
     * to it while the UI thread reads it in konek, so it must tolerate concurrent access. It is
     * null until the first scan, and konek only runs after getIPDevice has created it.
     */
    private List<String> ipList;

    /**
     * True only between a switch-on request and the start of startConnection. onActivityResult,
     * startConnection and every successful connection reset it.
     */
    private boolean isHotspot = false;

    /**
     * SSID shown in the status text. It is set in onCreate, onActivityResult (wantHotspot) and
     * startConnection, and stays null until one of them runs.
     */
    private String ssid;

    /**
     * Digits typed on the number pad. noEdit is rewritten from it after each change, so the field
     * always mirrors this string. Switching tabs clears it.
     */
    private String nomerInput = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fade animation replaces the default transition into this screen.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.toolbar_remote);

        LinearLayout back = findViewById(R.id.backButton);
        back.setOnClickListener(this);

        TextView header = findViewById(R.id.header);
        header.setTypeface(FontUtils.loadFontFromAssets(this, 5));

        LinearLayout setting = findViewById(R.id.settingButton);
        setting.setOnClickListener(this);

        progressLayout = findViewById(R.id.progressBar);
        status = findViewById(R.id.status);
        status.setTypeface(FontUtils.loadFontFromAssets(this));
        koneksi = findViewById(R.id.koneksi);
        koneksi.setTypeface(FontUtils.loadFontFromAssets(this));
        koneksi.setOnClickListener(this);

        // Holds two saved values, hotspot and IP. An empty string means not set, and the checks
        // below rely on that.
        preferenceHelper = new PreferenceHelper(this);
        isHotspot = false;
        switchButton = findViewById(R.id.switchButton);
        // Switching on starts a connection only when GlobalVar reports no connection yet.
        // Switching off marks the device disconnected and resets the status text, without touching
        // the saved hotspot or IP.
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    if (!GlobalVar.getInstance().isKonek() ){
                        // isHotspot marks a scan request that onPermissionsOkay can repeat once
                        // permissions are granted. startConnection clears it, so the request runs
                        // only once.
                        isHotspot = true;
                        startConnection();
                    }
                } else {
                        isHotspot = false;
                        GlobalVar.getInstance().setKonek(false);
                        status.setText("Anda belum terhubung dengan KicoMax.2");
                    }
            }
        });

        // No saved hotspot means setup has not run: only the connect button is offered, and it
        // leads to HotspotActivity.
        if (preferenceHelper.getHotspot().equals("")) {
            koneksi.setVisibility(View.VISIBLE);
            switchButton.setVisibility(View.GONE);
        } else {
            // Same SSID rule as in startConnection: the text before the first "===".
            ssid = preferenceHelper.getHotspot().split("===")[0];
            koneksi.setVisibility(View.GONE);
            switchButton.setVisibility(View.VISIBLE);

            // The connected flag lives in the GlobalVar singleton, not in this activity, so a
            // reopened screen shows the switch on and the status text without scanning again.
            if (GlobalVar.getInstance().isKonek()){
                isHotspot = false;
                switchButton.setChecked(true);
                status.setText("KicoMax.2 berhasil terhubung dengan hotspot " + ssid);
            } else {
                switchButton.setChecked(false);
            }
        }

        controlLayout = findViewById(R.id.controlLayout);
        controlLayout.setOnClickListener(this);
        numericLayout = findViewById(R.id.numericLayout);
        numericLayout.setOnClickListener(this);
        controlImg = findViewById(R.id.controlImg);
        numberImg = findViewById(R.id.numberImg);
        remoteLayout = findViewById(R.id.remoteLayout);
        nomerLayout = findViewById(R.id.nomerLayout);

        // Playback buttons. Each one goes through the same hotspot/IP guard in onClick before
        // sending.
        LinearLayout playButton = findViewById(R.id.playButton);
        playButton.setOnClickListener(this);
        LinearLayout upButton = findViewById(R.id.upButton);
        upButton.setOnClickListener(this);
        LinearLayout downButton = findViewById(R.id.downButton);
        downButton.setOnClickListener(this);
        LinearLayout prevButton = findViewById(R.id.prevButton);
        prevButton.setOnClickListener(this);
        LinearLayout nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        LinearLayout repeatButton = findViewById(R.id.repeatButton);
        repeatButton.setOnClickListener(this);
        LinearLayout pauseButton = findViewById(R.id.pauseButton);
        pauseButton.setOnClickListener(this);

        noEdit = findViewById(R.id.noEdit);
        noEdit.setTypeface(FontUtils.loadFontFromAssets(this));

        // Digit buttons only edit nomerInput. Nothing is sent until playButton2 is pressed.
        Button satuButton = findViewById(R.id.satuButton);
        satuButton.setOnClickListener(this);

        Button duaButton = findViewById(R.id.duaButton);
        duaButton.setOnClickListener(this);

        Button tigaButton = findViewById(R.id.tigaButton);
        tigaButton.setOnClickListener(this);

        Button empatButton = findViewById(R.id.empatButton);
        empatButton.setOnClickListener(this);

        Button limaButton = findViewById(R.id.limaButton);
        limaButton.setOnClickListener(this);

        Button enamButton = findViewById(R.id.enamButton);
        enamButton.setOnClickListener(this);

        Button tujuhButton = findViewById(R.id.tujuhButton);
        tujuhButton.setOnClickListener(this);

        Button delapanButton = findViewById(R.id.delapanButton);
        delapanButton.setOnClickListener(this);

        Button sembilanButton = findViewById(R.id.sembilanButton);
        sembilanButton.setOnClickListener(this);

        Button nolButton = findViewById(R.id.nolButton);
        nolButton.setOnClickListener(this);

        ImageButton deleteButton = findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(this);

        Button playButton2 = findViewById(R.id.playButton2);
        playButton2.setOnClickListener(this);
    }

    @Override
    public void onPermissionsOkay() {
        if (isHotspot) {
            Log.i("onPermissionsOkay", "onPermissionsOkay");
            startConnection();
        }
    }

    @Override
    public void onClick(View v) {
        // One branch per view id. Unknown ids fall through with no effect.
        if (v.getId() == R.id.backButton) {
            onBackPressed();
        } else if (v.getId() == R.id.koneksi) {
            // With no saved hotspot this opens setup, whose wantHotspot result shows the switch.
            // Otherwise it starts a connection directly.
            if (preferenceHelper.getHotspot().equals("")) {
                Intent i = new Intent(RemoteActivity.this, HotspotActivity.class);
                startActivityForResult(i, 1);
            } else {
                startConnection();
            }
        } else if (v.getId() == R.id.settingButton) {
            // Menu item 0 opens IpActivity to change the IP. Item 1 wipes the saved hotspot and
            // IP, resets the connection state and the visible controls, then reopens setup. The
            // reset runs before setup opens, so cancelling setup leaves the screen in its
            // unconfigured state.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Menu");
            builder.setItems(new CharSequence[]{"Ubah IP", "Konfigurasi Ulang"}, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (which == 0) {
                        Intent i = new Intent(RemoteActivity.this, IpActivity.class);
                        startActivityForResult(i, 1);
                    } else if (which == 1) {
                        preferenceHelper.putHotspot("");
                        preferenceHelper.putIp("");
                        isHotspot = false;
                        GlobalVar.getInstance().setKonek(false);
                        switchButton.setChecked(false);
                        switchButton.setVisibility(View.GONE);
                        koneksi.setVisibility(View.VISIBLE);

                        Intent i = new Intent(RemoteActivity.this, HotspotActivity.class);
                        startActivityForResult(i, 1);
                    }
                }
            });
            builder.show();
        } else if (v.getId() == R.id.controlLayout) {
            // The control tab is selected: the pad is hidden and its pending digits dropped. The
            // selected tab gets bg_round2 with a white icon tint, the other bg_round3 with black.
            // The tint needs API 21, since setBackgroundTintList was added in Lollipop.
            nomerInput = "";
            noEdit.setText(nomerInput);
            remoteLayout.setVisibility(View.VISIBLE);
            nomerLayout.setVisibility(View.GONE);
            controlLayout.setBackground(getResources().getDrawable(R.drawable.bg_round2));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                controlImg.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.white));
            }
            numericLayout.setBackground(getResources().getDrawable(R.drawable.bg_round3));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                numberImg.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.black));
            }
        } else if (v.getId() == R.id.numericLayout) {
            // Mirror of the control-tab branch with the two tabs' roles swapped.
            nomerInput = "";
            noEdit.setText(nomerInput);
            remoteLayout.setVisibility(View.GONE);
            nomerLayout.setVisibility(View.VISIBLE);
            controlLayout.setBackground(getResources().getDrawable(R.drawable.bg_round3));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                controlImg.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.black));
            }
            numericLayout.setBackground(getResources().getDrawable(R.drawable.bg_round2));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                numberImg.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.white));
            }
        } else if (v.getId() == R.id.playButton) {
            // Guard shared by every send button: with no hotspot saved, open setup; with no IP
            // saved, check the switch; otherwise send. Here "mode" with value "1" goes through
            // getP1.
            if (preferenceHelper.getHotspot().equals("")) {
                Intent i = new Intent(RemoteActivity.this, HotspotActivity.class);
                startActivityForResult(i, 1);
            } else if (preferenceHelper.getIp().equals("")) {
                switchButton.setChecked(true);
            } else {
                getP1("mode", "1");
            }
        }
        else if (v.getId() == R.id.upButton) {
            if (preferenceHelper.getHotspot().equals("")) {
                Intent i = new Intent(RemoteActivity.this, HotspotActivity.class);
                startActivityForResult(i, 1);
            } else if (preferenceHelper.getIp().equals("")) {
                switchButton.setChecked(true);
            } else {
                // getCmd sends one command name per button: volumeup here, then volumedown,
                // previous, next, random and pause below.
                getCmd("volumeup");
            }
        }
        else if (v.getId() == R.id.downButton) {
            if (preferenceHelper.getHotspot().equals("")) {
                Intent i = new Intent(RemoteActivity.this, HotspotActivity.class);
                startActivityForResult(i, 1);
            } else if (preferenceHelper.getIp().equals("")) {
                switchButton.setChecked(true);
            } else {
                getCmd("volumedown");
            }
        }
        else if (v.getId() == R.id.prevButton) {
            if (preferenceHelper.getHotspot().equals("")) {
                Intent i = new Intent(RemoteActivity.this, HotspotActivity.class);
                startActivityForResult(i, 1);
            } else if (preferenceHelper.getIp().equals("")) {
                switchButton.setChecked(true);
            } else {
                getCmd("previous");
            }
        }
        else if (v.getId() == R.id.nextButton) {
            if (preferenceHelper.getHotspot().equals("")) {
                Intent i = new Intent(RemoteActivity.this, HotspotActivity.class);
                startActivityForResult(i, 1);
            } else if (preferenceHelper.getIp().equals("")) {
                switchButton.setChecked(true);
            } else {
                getCmd("next");
            }
        }
        else if (v.getId() == R.id.repeatButton) {
            if (preferenceHelper.getHotspot().equals("")) {
                Intent i = new Intent(RemoteActivity.this, HotspotActivity.class);
                startActivityForResult(i, 1);
            } else if (preferenceHelper.getIp().equals("")) {
                switchButton.setChecked(true);
            } else {
                getCmd("random");
            }
        }
        else if (v.getId() == R.id.pauseButton) {
            if (preferenceHelper.getHotspot().equals("")) {
                Intent i = new Intent(RemoteActivity.this, HotspotActivity.class);
                startActivityForResult(i, 1);
            } else if (preferenceHelper.getIp().equals("")) {
                switchButton.setChecked(true);
            } else {
                getCmd("pause");
            }
        }
        else if (v.getId() == R.id.satuButton) {
            // Digits are appended as text: pressing 1 then 2 gives "12". No length limit is
            // applied here; the range is checked only when parsed at send time.
            nomerInput = nomerInput + "1";
            noEdit.setText(nomerInput);
        }
        else if (v.getId() == R.id.duaButton) {
            nomerInput = nomerInput + "2";
            noEdit.setText(nomerInput);
        }
        else if (v.getId() == R.id.tigaButton) {
            nomerInput = nomerInput + "3";
            noEdit.setText(nomerInput);
        }
        else if (v.getId() == R.id.empatButton) {
            nomerInput = nomerInput + "4";
            noEdit.setText(nomerInput);
        }
        else if (v.getId() == R.id.limaButton) {
            nomerInput = nomerInput + "5";
            noEdit.setText(nomerInput);
        }
        else if (v.getId() == R.id.enamButton) {
            nomerInput = nomerInput + "6";
            noEdit.setText(nomerInput);
        }
        else if (v.getId() == R.id.tujuhButton) {
            nomerInput = nomerInput + "7";
            noEdit.setText(nomerInput);
        }
        else if (v.getId() == R.id.delapanButton) {
            nomerInput = nomerInput + "8";
            noEdit.setText(nomerInput);
        }
        else if (v.getId() == R.id.sembilanButton) {
            nomerInput = nomerInput + "9";
            noEdit.setText(nomerInput);
        }
        else if (v.getId() == R.id.nolButton) {
            nomerInput = nomerInput + "0";
            noEdit.setText(nomerInput);
        }
        else if (v.getId() == R.id.deleteButton) {
            // Removes the last digit, so "12" becomes "1". On an empty string it does nothing,
            // which avoids substring(0, -1).
            if (nomerInput.length() > 0){
                nomerInput = nomerInput.substring(0, nomerInput.length() - 1);
                noEdit.setText(nomerInput);
            }
        }
        else if (v.getId() == R.id.playButton2) {
            if (preferenceHelper.getHotspot().equals("")) {
                Intent i = new Intent(RemoteActivity.this, HotspotActivity.class);
                startActivityForResult(i, 1);
            } else if (preferenceHelper.getIp().equals("")) {
                switchButton.setChecked(true);
            } else {
                // The typed digits are parsed as an integer before sending, so "007" goes out as
                // "7". Nothing typed, or a number past int's range, is refused.
                try {
                    getP1("mode", ""+Integer.valueOf(noEdit.getText().toString()));
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "Nomor lagu tidak valid", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from a child screen, including a cancel, drops a pending scan request so a
        // later permission grant cannot replay it.
        super.onActivityResult(requestCode, resultCode, data);

        isHotspot = false;

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (data.getExtras() != null) {
                        // Setup saved a hotspot: the SSID is re-read, the device marked
                        // disconnected, the switch shown in place of the connect button, and a
                        // showcase overlay points at the switch.
                        if (data.hasExtra("wantHotspot")) {
                            ssid = preferenceHelper.getHotspot().split("===")[0];
                            GlobalVar.getInstance().setKonek(false);
                            switchButton.setChecked(false);
                            switchButton.setVisibility(View.VISIBLE);
                            koneksi.setVisibility(View.GONE);

                            showcaseSwitch();
                        } else if (data.hasExtra("wantIp")){
                            GlobalVar.getInstance().setKonek(true);
                            Utility.showDialog(this, "Selamat! Smartphone Anda berhasil terhubung dengan KicoMax.2");
                        }
                    }
                }
            }
        }

        // Runs for every result, including cancels and other request codes, so the switch and
        // status text always end up matching GlobalVar.
        if (!GlobalVar.getInstance().isKonek()){
            switchButton.setChecked(false);
        } else {
            isHotspot = false;
            status.setText("KicoMax.2 berhasil terhubung dengan hotspot " + ssid);
            switchButton.setChecked(true);
        }
    }

    /**
     * Shows a one-time overlay around the switch with a custom title and description view. Ring
     * width 20dp and margin 70dp are converted to pixels for the screen density: at density 2.0,
     * 20dp becomes 40 px. The overlay and ring colours are ARGB values with partial alpha.
     */
    private void showcaseSwitch(){
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.fab_description_view, null);
        TextView titleTV = customView.findViewById(R.id.textView);
        TextView descriptionTV = customView.findViewById(R.id.descriptionTextView);
        View target = findViewById(R.id.switchButton);

        titleTV.setText("Koneksi KicoMax.2");
        descriptionTV.setText("Geser tombol switch ON untuk menghidupkan hotspot pada smartphone Anda.");

        final ShowcaseViewBuilder showcaseViewBuilder = ShowcaseViewBuilder.init(this)
                .setTargetView(target)
                .setBackgroundOverlayColor(0XDD4D4D4D)
                .setRingColor(0XCC8E8E8E)
                .setRingWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()))
                .addCustomView(customView, Gravity.CENTER)
                .setCustomViewMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics()));
        showcaseViewBuilder.show();

        // The close handler is attached to the btn view inside the custom layout after show.
        // Tapping it hides the overlay.
        showcaseViewBuilder.setClickListenerOnView(R.id.btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcaseViewBuilder.hide();
            }
        });
    }

    /**
     * Order matters: clear the pending flag first so onPermissionsOkay cannot start a second run,
     * turn Wi-Fi off, read the SSID for the status text, call MagicActivity, then scan.
     */
    private void startConnection(){
        isHotspot = false;
        WifiUtils.withContext(getApplicationContext()).disableWifi();

        ssid = preferenceHelper.getHotspot().split("===")[0];

        MagicActivity.useMagicActivityToTurnOn(RemoteActivity.this);

        getIPDevice();
    }

    /**
     * Starts the ARP scan, then waits five seconds on a separate thread before handing over to
     * konek on the UI thread. The wait is on the thread's own monitor, which no code notifies, so
     * it always lasts the full 5000 ms. konek sees only addresses found by then; the scan may
     * still be adding more.
     */
    private void getIPDevice(){
        getListOfConnectedDevice();
        progressLayout.setVisibility(View.VISIBLE);
        // While the progress layout is shown the window ignores touches. Every path that hides it
        // must also clear this flag, and onBackPressed refuses to leave while it is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager. LayoutParams.FLAG_NOT_TOUCHABLE);
        Thread t = new Thread() {
            public void run() {
                try {
                    synchronized (this){
                        wait(5000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                konek();
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    /**
     * First undoes the busy state set in getIPDevice, then branches on the scan. If nothing was
     * found, the switch goes off and a dialog offers retry, which checks the switch again. If the
     * saved IP was found, the device is marked connected. Otherwise, or with no saved IP, the
     * found addresses go to ListIpActivity.
     */
    private void konek(){
        progressLayout.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        if (ipList.size() == 0){
            switchButton.setChecked(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(RemoteActivity.this);
            builder.setMessage("KicoMax.2 tidak terdeteksi.");
            builder.setPositiveButton("Coba lagi", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    switchButton.setChecked(true);
                }
            });
            builder.setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            // Button colours are applied in the show listener because the dialog's buttons exist
            // only once it is shown.
            dialog.setOnShowListener( new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.darkgray));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.darkgray));
                }
            });
            dialog.show();
        } else {
            if (!preferenceHelper.getIp().equals("")){
                boolean isSaved = false;
                // Linear search for the saved IP. Duplicates in the list do not matter, since the
                // flag is only ever set to true.
                for (String s : ipList){
                    if (s.equals(preferenceHelper.getIp())){
                        isSaved = true;
                    }
                }

                if (isSaved){
                    isHotspot = false;
                    GlobalVar.getInstance().setKonek(true);
                    status.setText("KicoMax.2 berhasil terhubung dengan hotspot " + ssid);
                    switchButton.setChecked(true);
                } else {
                    Intent i = new Intent(RemoteActivity.this, ListIpActivity.class);
                    // ListIpActivity reads an ArrayList back. The copy keeps what the scan
                    // thread adds later out of it.
                    i.putExtra("ip", new ArrayList<>(ipList));
                    startActivityForResult(i, 1);
                }
            } else {
                Intent i = new Intent(RemoteActivity.this, ListIpActivity.class);
                i.putExtra("ip", new ArrayList<>(ipList));
                startActivityForResult(i, 1);
            }
        }
    }

    /**
     * Reads the kernel ARP table, where each row after the header holds an IP in the first column
     * and a hardware address in the fourth. Each kept row costs one isReachable probe of up to 500
     * ms, so ten silent rows take about five seconds.
     */
    public void getListOfConnectedDevice() {
        ipList = new CopyOnWriteArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new FileReader("/proc/net/arp"));
                    String line;
                    // Skip the ARP table header and keep every address that answers within 500 ms
                    boolean firstLine = true;
                    while ((line = br.readLine()) != null) {
                        if(firstLine) {
                            firstLine = false;
                            continue;
                        }
                        // Columns are separated by runs of spaces, hence the " +" pattern. Rows
                        // with fewer than four fields are skipped.
                        String[] items = line.split(" +");
                        if (items != null && items.length >= 4){
                            String ip = items[0];
                            String macAddress = items[3];
                            if(InetAddress.getByName(items[0]).isReachable(500)) {
                                Log.d("Device Information", ip + " : " + macAddress + line);
                                ipList.add(ip);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // br stays null if opening the file failed, so the close is guarded.
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Sends a type/value pair through the Retrofit client built by APIClient. Touches stay blocked
     * until a callback runs; Retrofit on Android delivers both callbacks on the main thread, so
     * they can update views directly. Only HTTP 200 marks the device connected. Any other code, or
     * a network failure, shows the failure toast, and each path clears the busy state.
     */
    private void getP1(String type, String val){
        APIInterface apiService = APIClient.getClient(this).create(APIInterface.class);
        progressLayout.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager. LayoutParams.FLAG_NOT_TOUCHABLE);
        Call<ResponseBody> call = apiService.getp1(type, val);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    isHotspot = false;
                    GlobalVar.getInstance().setKonek(true);
                    status.setText("KicoMax.2 berhasil terhubung dengan hotspot " + ssid);
                    switchButton.setChecked(true);

                    progressLayout.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                } else {
                    Toast.makeText(RemoteActivity.this, "Gagal", Toast.LENGTH_LONG).show();
                    progressLayout.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressLayout.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                Toast.makeText(RemoteActivity.this, "Gagal", Toast.LENGTH_LONG).show();
                call.cancel();
            }
        });
    }

    /**
     * Same flow as getP1 for a single command name. Here the busy state is cleared once after
     * either response outcome, and separately on failure.
     */
    private void getCmd(String type){
        APIInterface apiService = APIClient.getClient(this).create(APIInterface.class);
        progressLayout.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager. LayoutParams.FLAG_NOT_TOUCHABLE);
        Call<ResponseBody> call = apiService.getCmd(type);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    isHotspot = false;
                    GlobalVar.getInstance().setKonek(true);
                    status.setText("KicoMax.2 berhasil terhubung dengan hotspot " + ssid);
                    switchButton.setChecked(true);
                } else {
                    Toast.makeText(RemoteActivity.this, "Gagal", Toast.LENGTH_LONG).show();
                }

                progressLayout.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressLayout.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                Toast.makeText(RemoteActivity.this, "Gagal", Toast.LENGTH_LONG).show();
                call.cancel();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (progressLayout.getVisibility() != View.VISIBLE){
            super.onBackPressed();
        } else {
            Toast.makeText(this, "Sedang memproses data...", Toast.LENGTH_SHORT).show();
        }
    }
}
