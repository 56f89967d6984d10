/*
 * Shows a cover-flow pager of album entries and sends playback commands for the selected entry to
 * a device reached over the phone's hotspot. Every button goes through the one onClick. Most
 * playback buttons first check two saved preferences, the hotspot entry and the device IP.
 * Depending on those, they open a setup screen, turn the connection switch on, or send an HTTP
 * request through getCmd or getP1. Connecting runs startConnection, then getIPDevice, which starts
 * an ARP-table scan in getListOfConnectedDevice and after five seconds lets konek decide from the
 * reachable addresses. Connection state is shared through GlobalVar's connected flag, the
 * isHotspot field and the status text, and child screens report back through onActivityResult with
 * request code 1.
 */
package com.cyribex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyribex.R;
import com.cyribex.oreo.MagicActivity;
import com.cyribex.oreo.PermissionsActivity;
import com.cyribex.rest.APIClient;
import com.cyribex.rest.APIInterface;
import com.cyribex.util.Constant;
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

import me.crosswall.lib.coverflow.CoverFlow;
import me.crosswall.lib.coverflow.core.PagerContainer;

import okhttp3.ResponseBody;

import outlander.showcaseview.ShowcaseViewBuilder;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the click listener itself so every button in the layout shares one dispatch method.
 */
public class AlbumPagerActivity extends PermissionsActivity implements View.OnClickListener {
    private SwitchButton switchButton;
    private TextView status;
    private PreferenceHelper preferenceHelper;
    private Button koneksi;
    /**
     * Index of the shown entry, used for Constant.rawTitle, rawPreview and the one-based mode
     * value; it is -1 until onCreate reads the intent extra.
     */
    private int selectedId = -1;
    private String ssid;
    /**
     * Set to true only when the switch is turned on while disconnected; onPermissionsOkay retries
     * startConnection only while it is true, and each success path clears it.
     */
    private boolean isHotspot = false;
    private LinearLayout progressLayout, next, previous,repeatButton;
    /**
     * Replaced by a new list on each scan; the scan thread writes it while konek reads it on the
     * UI thread.
     */
    private List<String> ipList;
    /**
     * Local copy of the last volume sent, moved in steps of 5 and kept within 0 to 30; it starts
     * at 15 and is not read back from the device.
     */
    private int volumeInt = 15;
    private ViewPager pager;
    /**
     * Builds the pager, wires every button to onClick and restores the switch from saved
     * preferences and the shared connected flag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.toolbar_album);
        findViewById(R.id.backButton).setOnClickListener(this);
        ((TextView) findViewById(R.id.header)).setTypeface(FontUtils.loadFontFromAssets(this,5));
        findViewById(R.id.settingButton).setOnClickListener(this);

        // The starting entry must come as the "position" extra; getExtras() returns null when the
        // intent carries no extras.
        selectedId = getIntent().getExtras().getInt("position");

        pager = ((PagerContainer) findViewById(R.id.pager_container)).getViewPager();

        MyPagerAdapter adapter = new MyPagerAdapter();

        pager.setAdapter(adapter);

        // Lets neighbouring covers draw outside the pager's own bounds so the side covers stay
        // visible.
        pager.setClipChildren(false);

        new CoverFlow.Builder().with(pager)
                .scale(0.3f)
                .pagerMargin(getResources().getDimensionPixelSize(R.dimen.pager_margin))
                .spaceSize(0f)
                .build();

        final TextView title = findViewById(R.id.title);
        title.setTypeface(FontUtils.loadFontFromAssets(this,5));
        title.setText(Constant.rawTitle[selectedId]);

        ImageButton play = findViewById(R.id.play);
        play.setOnClickListener(this);

        // INISIASI BUTTON NEXT DAN PREVIOUS
        next = findViewById(R.id.next);
        next.setOnClickListener(this);

        previous = findViewById(R.id.previous);
        previous.setOnClickListener(this);
        // Hidden at first for the page-0 case; onPageSelected shows it again once the pager moves.
        previous.setVisibility(View.INVISIBLE);


        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {

                // Arrows hide at each end, so next and previous stay within the entries; with 5
                // images, page 0 hides previous and page 4 hides next.
                if(position==0){
                    previous.setVisibility(View.INVISIBLE);
                }else{
                    previous.setVisibility(View.VISIBLE);
                }

                if(position==Constant.rawImage.length-1){
                    next.setVisibility(View.INVISIBLE);
                }else{
                    next.setVisibility(View.VISIBLE);
                }

                // rawTitle is indexed by the same position as rawImage, so it needs at least as
                // many entries.
                title.setText(Constant.rawTitle[position]);
                // Keeps selectedId in step with swipes, since the play, preview and more actions
                // read it rather than the pager.
                selectedId = position;

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Runs after the listener is added, so a start page other than 0 updates the title and
        // arrows through onPageSelected.
        pager.setCurrentItem(selectedId);


        Button preview = findViewById(R.id.preview);
        preview.setTypeface(FontUtils.loadFontFromAssets(this));
        preview.setOnClickListener(this);

        repeatButton = findViewById(R.id.repeat);
        repeatButton.setOnClickListener(this);

        LinearLayout pause = findViewById(R.id.pause);
        pause.setOnClickListener(this);

        LinearLayout stop = findViewById(R.id.stop);
        stop.setOnClickListener(this);

        LinearLayout more = findViewById(R.id.more);
        more.setOnClickListener(this);

        LinearLayout volUp=findViewById(R.id.volumeUp);
        volUp.setOnClickListener(this);

        LinearLayout volDown = findViewById(R.id.volumeDown);
        volDown.setOnClickListener(this);

        Button listButton = findViewById(R.id.listButton);
        listButton.setOnClickListener(this);


        status = findViewById(R.id.status);
        status.setTypeface(FontUtils.loadFontFromAssets(this));
        koneksi = findViewById(R.id.koneksi);

        koneksi.setTypeface(FontUtils.loadFontFromAssets(this));
        koneksi.setOnClickListener(this);

        progressLayout = findViewById(R.id.progressBar);

        preferenceHelper = new PreferenceHelper(this);
        isHotspot = false;
        switchButton = findViewById(R.id.switchButton);
        // Turning the switch on starts a connection only when the shared flag says disconnected.
        // Turning it off only clears local and shared state and resets the status text; nothing is
        // sent to the device.
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    if (!GlobalVar.getInstance().isKonek()) {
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

        // An empty hotspot preference means setup has not been done, so the setup button replaces
        // the switch; a stored value holds the SSID before "===".
        if (preferenceHelper.getHotspot().equals("")){
            koneksi.setVisibility(View.VISIBLE);
            switchButton.setVisibility(View.GONE);
        }else{
            ssid = preferenceHelper.getHotspot().split("===")[0];
            koneksi.setVisibility(View.GONE);
            switchButton.setVisibility(View.VISIBLE);

            // Restores switch and status from the shared flag, which is kept outside this
            // activity.
            if (GlobalVar.getInstance().isKonek()){
                isHotspot = false;
                switchButton.setChecked(true);
                status.setText("KicoMax.2 berhasil terhubung dengan hotspot "+ssid);
            }else{
                switchButton.setChecked(false);
            }
        }

    }

    /**
     * Called through the PermissionsActivity base; it retries the connection only if the switch
     * asked for one, so other calls do nothing here.
     */
    @Override
    public void onPermissionsOkay() {
        if (isHotspot) {
            Log.i("onPermissionsOkay", "onPermissionsOkay");
            startConnection();
        }
    }


    /**
     * Device commands follow one guard order: no saved hotspot opens HotspotActivity, no saved IP
     * turns the switch on (its listener from onCreate starts connecting), otherwise the request is
     * sent.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backButton) {
            onBackPressed();
        }  else if (v.getId() == R.id.play) {
            if (preferenceHelper.getHotspot().equals("")) {
                startActivityForResult(new Intent(this, HotspotActivity.class), 1);
            } else {

                if (preferenceHelper.getIp().equals("")) {
                    switchButton.setChecked(true);
                } else {
                    // The device mode is one-based: entry 0 is sent as mode 1, entry 4 as mode 5.
                    getP1("mode",""+(selectedId+1));
                }
            }
        }else if (v.getId() == R.id.next) {
            selectedId= selectedId+1;
            // Moving the pager fires onPageSelected, which updates title, arrows and selectedId
            // again.
            pager.setCurrentItem(selectedId);
        }else if (v.getId() == R.id.previous) {
            selectedId= selectedId-1;
            pager.setCurrentItem(selectedId);
        }else if (v.getId() == R.id.volumeUp) {
            if (preferenceHelper.getHotspot().equals("")) {
                startActivityForResult(new Intent(this, HotspotActivity.class), 1);
            } else {

                if (preferenceHelper.getIp().equals("")) {
                    switchButton.setChecked(true);
                } else {
                    // From 15, three taps send 20, 25 and 30; a fourth computes 35, shows the
                    // toast and sends 30 again.
                    volumeInt = volumeInt + 5;
                    if (volumeInt>30){
                        Toast.makeText(this,"Volume sudah maksimal",Toast.LENGTH_SHORT).show();
                        volumeInt=30;
                    }
                    getP1("volume",""+volumeInt);
                }
            }
        }else if (v.getId() == R.id.volumeDown) {
            if (preferenceHelper.getHotspot().equals("")) {
                startActivityForResult(new Intent(this, HotspotActivity.class), 1);
            } else {

                if (preferenceHelper.getIp().equals("")) {
                    switchButton.setChecked(true);
                } else {
                    // From 5 one tap sends 0; the next computes -5, shows the mute toast and sends
                    // 0 again.
                    volumeInt = volumeInt - 5;
                    if (volumeInt<0){
                        Toast.makeText(this,"Volume mute",Toast.LENGTH_SHORT).show();
                        volumeInt=0;
                    }
                    getP1("volume",""+volumeInt);
                }
            }
        }else if (v.getId() == R.id.listButton) {
            Intent i = new Intent(AlbumPagerActivity.this, ListLaguActivity.class);
            // Passes the pager's current item; it normally equals selectedId because
            // onPageSelected keeps them in step.
            i.putExtra("position",pager.getCurrentItem());
            startActivityForResult(i, 1);
        }else if (v.getId() == R.id.preview) {
            // Plays a bundled preview on the phone without contacting the device; the completion
            // listener releases each player when its clip ends.
            MediaPlayer mp = MediaPlayer.create(this, Constant.rawPreview[selectedId]);
            mp.setOnCompletionListener(player -> player.release());
            mp.start();
        } else if (v.getId() == R.id.repeat) {
            if (preferenceHelper.getHotspot().equals("")) {
                startActivityForResult(new Intent(this, HotspotActivity.class), 1);
            } else {

                if (preferenceHelper.getIp().equals("")) {
                    switchButton.setChecked(true);
                } else {
                    // Sends the same mode request as play for the current entry.
                    getP1("mode",""+(selectedId+1));
                }
            }
        }else if(v.getId() == R.id.pause) {
            if (preferenceHelper.getHotspot().equals("")) {
                startActivityForResult(new Intent(this, HotspotActivity.class), 1);
            } else {

                if (preferenceHelper.getIp().equals("")) {
                    switchButton.setChecked(true);
                } else {
                    getCmd("pause");
                }
            }
        }else if(v.getId() == R.id.stop) {

            if (preferenceHelper.getHotspot().equals("")) {
                startActivityForResult(new Intent(this, HotspotActivity.class), 1);
            } else {

                if (preferenceHelper.getIp().equals("")) {
                    switchButton.setChecked(true);
                } else {
                    getCmd("stop");
                }
            }
        } else if(v.getId() == R.id.more) {
            Intent i = new Intent(AlbumPagerActivity.this, DetailLaguActivity.class);
            i.putExtra("position", selectedId);
            startActivityForResult(i, 1);

        }else if (v.getId() == R.id.koneksi) {
            if (preferenceHelper.getHotspot().equals("")){
                Intent intent = new Intent(AlbumPagerActivity.this,HotspotActivity.class);
                startActivityForResult(intent,1);
            }else{
                startConnection();
            }
        } else if (v.getId() == R.id.settingButton) {

            AlertDialog.Builder builder = new AlertDialog.Builder(AlbumPagerActivity.this);
            builder.setTitle("Menu");
            // Item 0 edits the IP. Item 1 clears both saved preferences and the shared flag,
            // brings back the setup button and reopens HotspotActivity.
            builder.setItems(new String[]{"Ubah IP", "Konfigurasi Ulang"}, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (which == 0) {
                        Intent intent = new Intent(AlbumPagerActivity.this, IpActivity.class);
                        startActivityForResult(intent, 1);
                    } else if (which == 1) {
                        preferenceHelper.putHotspot("");
                        preferenceHelper.putIp("");
                        isHotspot = false;
                        GlobalVar.getInstance().setKonek(false);
                        switchButton.setChecked(false);
                        switchButton.setVisibility(View.GONE);
                        koneksi.setVisibility(View.VISIBLE);
                        Intent intent = new Intent(AlbumPagerActivity.this, HotspotActivity.class);
                        startActivityForResult(intent, 1);
                    }
                }
            });
            builder.show();
        }
    }


    /**
     * Back is refused while the progress overlay shows, so a pending request or scan completes
     * first; otherwise the caller gets RESULT_OK with the wantHome extra.
     */
    @Override
    public void onBackPressed() {

        if (progressLayout.getVisibility() != View.VISIBLE) {
            Intent intent = new Intent();
            intent.putExtra("wantHome", true);
            this.setResult(RESULT_OK, intent);
            this.finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }else{
            Toast.makeText(this,"Sedang memproses data...",Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Builds one cover view per Constant.rawImage entry; isViewFromObject compares by identity
     * because instantiateItem returns the view itself as the page key.
     */
    private class MyPagerAdapter extends PagerAdapter implements View.OnClickListener {


        @Override
        public int getCount() {
            return Constant.rawImage.length;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = LayoutInflater.from(AlbumPagerActivity.this).inflate(R.layout.item_cover, null);
            ((ImageView) v.findViewById(R.id.image_cover)).setImageBitmap(BitmapFactory.decodeResource(getResources(), Constant.rawImage[position]));
            v.setOnClickListener(this);
            // tag is offset by 1000 and decoded back in onClick
            v.setTag(position + 1000);
            container.addView(v);

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Tapping a cover opens the song list for that cover's own position, which differs from
         * selectedId when a side cover is tapped.
         */
        @Override
        public void onClick(View v) {
            int position = ((Integer) v.getTag()) - 1000;
            Log.i("postioonclick", "position + " + position);
            Intent i = new Intent(AlbumPagerActivity.this, ListLaguActivity.class);
            i.putExtra("position",position);
            startActivityForResult(i, 1);
        }
    }

    /**
     * GET COMMAND
     */
    private void getCmd(String command) {
        // Sends a single command such as pause or stop through the Retrofit client built for this
        // context. The overlay and the untouchable window flag block input until a callback runs;
        // both callbacks clear them.
        APIInterface apiService =
                APIClient.getClient(AlbumPagerActivity.this).create(APIInterface.class);
        progressLayout.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        retrofit2.Call<ResponseBody> call = apiService.getCmd(command);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any 200 reply is also taken as proof of connection, so the shared flag, status
                // text and switch are set to connected.
                if (response.code() == 200) {
                    isHotspot = false;
                    GlobalVar.getInstance().setKonek(true);
                    status.setText("KicoMax.2 berhasil terhubung dengan hotspot "+ssid);
                    switchButton.setChecked(true);
                } else {
                    Toast.makeText(AlbumPagerActivity.this, "Gagal", Toast.LENGTH_LONG).show();
                }
                progressLayout.setVisibility(View.GONE);
                getWindow().clearFlags((WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE));
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                progressLayout.setVisibility(View.GONE);
                getWindow().clearFlags((WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE));
                Toast.makeText(AlbumPagerActivity.this, "Gagal", Toast.LENGTH_LONG).show();
                call.cancel();
            }
        });
    }


    /**
     * GET P1
     */
    private void getP1(String param1,String value) {
        // Same flow as getCmd but sends a name and value pair, used here for mode and volume; each
        // branch clears the overlay and window flag itself.
        APIInterface apiService =
                APIClient.getClient(AlbumPagerActivity.this).create(APIInterface.class);
        progressLayout.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        retrofit2.Call<ResponseBody> call = apiService.getp1(param1,value);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    isHotspot = false;
                    GlobalVar.getInstance().setKonek(true);
                    status.setText("KicoMax.2 berhasil terhubung dengan hotspot "+ssid);
                    switchButton.setChecked(true);
                    progressLayout.setVisibility(View.GONE);
                    getWindow().clearFlags((WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE));
                } else {
                    Toast.makeText(AlbumPagerActivity.this, "Gagal", Toast.LENGTH_LONG).show();
                    progressLayout.setVisibility(View.GONE);
                    getWindow().clearFlags((WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE));
                }

            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                progressLayout.setVisibility(View.GONE);
                getWindow().clearFlags((WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE));
                Toast.makeText(AlbumPagerActivity.this, "Gagal", Toast.LENGTH_LONG).show();
                call.cancel();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // isHotspot is cleared on every return so a pending request cannot restart
        // startConnection() later. All child screens use request code 1, and the result extras
        // tell them apart.
        isHotspot = false;
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                // wantHotspot means setup saved a hotspot: the switch replaces the setup button,
                // starts off, and a showcase points the user at it.
                if (data.hasExtra("wantHotspot")) {
                    ssid = preferenceHelper.getHotspot().split("===")[0];
                    GlobalVar.getInstance().setKonek(false);
                    switchButton.setChecked(false);
                    switchButton.setVisibility(View.VISIBLE);
                    koneksi.setVisibility(View.GONE);
                    showcaseSwitch();
                } else if (data.hasExtra("wantIp")) {
                    // wantIp sets the shared flag to connected directly, without a scan.
                    GlobalVar.getInstance().setKonek(true);
                    Utility.showDialog(this, "Selamat! Smartphone Anda berhasil terhubung dengan KicoMax.2");
                } else if (data.hasExtra("wantBurung")) {
                    // wantBurung carries the chosen entry in the burung extra, and the pager jumps
                    // to it.
                    selectedId = data.getExtras().getInt("burung");
                    pager.setCurrentItem(selectedId);

                }
            }
        }


        // Runs for every result, cancels included, so on return the switch and status match the
        // shared flag.
        if (!GlobalVar.getInstance().isKonek()) {
            switchButton.setChecked(false);
        } else {
            isHotspot = false;
            status.setText("KicoMax.2 berhasil terhubung dengan hotspot " + ssid);
            switchButton.setChecked(true);
        }
    }

    /**
     * Overlays a guided highlight on the switch with a custom title and description; the btn
     * handler is attached after show and only hides the overlay.
     */
    private void showcaseSwitch(){
        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View description = inflater.inflate(R.layout.fab_description_view, null);
        TextView textView = description.findViewById(R.id.textView);
        TextView descriptionTextView = description.findViewById(R.id.descriptionTextView);
        View target = findViewById(R.id.switchButton);

        textView.setText("Koneksi KicoMax.2");
        descriptionTextView.setText("Geser tombol switch ON untuk menghidupkan hotspot pada smartphone Anda.");

        final ShowcaseViewBuilder showcaseViewBuilder =  ShowcaseViewBuilder.init(this)
                .setTargetView(target)
                .setBackgroundOverlayColor(0xdd4d4d4d)
                .setRingColor(0xcc8e8e8e)
                .setRingWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()))
                .addCustomView(description, Gravity.CENTER)
                .setCustomViewMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics()));
        showcaseViewBuilder.show();
        showcaseViewBuilder.setClickListenerOnView(R.id.btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcaseViewBuilder.hide();
            }
        });


    }

    /**
     * Clears isHotspot first so a later permission callback won't start a second attempt. Then it
     * turns Wi-Fi off, reloads the SSID from the hotspot preference, hands off to MagicActivity
     * and starts the device scan.
     */
    private void startConnection(){
        isHotspot = false;
        WifiUtils.withContext(getApplicationContext()).disableWifi();
        ssid = preferenceHelper.getHotspot().split("===")[0];

        MagicActivity.useMagicActivityToTurnOn(this);

        getIPDevice();
    }



    /**
     * Starts the ARP scan and blocks touches behind the progress overlay; a background thread then
     * calls konek on the UI thread.
     */
    private void getIPDevice() {
        getListOfConnectedDevice();

        progressLayout.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // give the ARP scan 5 seconds before evaluating the results
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    // wait needs the thread's own monitor, hence the synchronized block; nothing
                    // notifies it, so the wait ends only by timeout or interrupt.
                    synchronized (this) {
                        wait(5000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // konek changes views, so it is posted to the UI thread.
                                konek();
                            }
                        });
                    }
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        };

        t.start();
    }

    /**
     * Decides from the addresses found so far; the overlay and window flag are cleared first on
     * every path.
     */
    private void konek() {
        progressLayout.setVisibility(View.GONE);
        getWindow().clearFlags((WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE));
        // With no reachable device the switch goes off and a dialog offers close or retry; retry
        // turns the switch on again to rerun the connection.
        if (ipList.size() == 0) {

            switchButton.setChecked(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(AlbumPagerActivity.this);
            builder.setMessage("KicoMax.2 tidak terdeteksi.");
            builder.setPositiveButton("Coba lagi", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    switchButton.setChecked(true);
                }
            });
            builder.setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    // Button colours are set in onShow because the dialog's buttons are created
                    // only once it is shown.
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.darkgray));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.darkgray));
                }
            });

            dialog.show();

        } else {

            // With a saved IP, the connection counts only if that exact address is among the
            // reachable ones. A saved address that no longer answers within 500 ms sends the user
            // to pick from the list instead.
            if (!preferenceHelper.getIp().equals("")) {
                boolean isSaved = false;
                for (String ip : ipList) {
                    if (ip.equals(preferenceHelper.getIp())) {
                        isSaved = true;
                    }
                }

                if (isSaved) {
                    isHotspot = false;
                    GlobalVar.getInstance().setKonek(true);
                    status.setText("KicoMax.2 berhasil terhubung dengan hotspot " + ssid);
                    switchButton.setChecked(true);

                } else {
                    Intent i = new Intent(AlbumPagerActivity.this, ListIpActivity.class);
                    // ListIpActivity reads an ArrayList back. The copy keeps what the scan
                    // thread adds later out of it.
                    i.putExtra("ip", new ArrayList<>(ipList));
                    startActivityForResult(i, 1);
                }
            } else {
                // Without a saved IP, the user picks the device from the list.
                Intent i = new Intent(AlbumPagerActivity.this, ListIpActivity.class);
                i.putExtra("ip", new ArrayList<>(ipList));
                startActivityForResult(i, 1);
            }

        }
    }

    /**
     * Reads the kernel ARP table and keeps each address that answers a reachability check. A fresh
     * CopyOnWriteArrayList is assigned before the thread starts, so konek sees only this scan's
     * results. It can also iterate the list while this thread appends.
     */
    public void getListOfConnectedDevice(){
        ipList = new CopyOnWriteArrayList<>();
        new Thread(new Runnable() {

            public void run() {
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new FileReader("/proc/net/arp"));
                    String line;
                    boolean isFirstLine = true;
                    while ((line = br.readLine()) != null) {
                        // skip the header line
                        if (isFirstLine) {
                            isFirstLine = false;
                            continue;
                        }

                        // split the line on runs of spaces
                        String[] splitted = line.split(" +");
                        // Rows with fewer than four columns are skipped; column 0 holds the IP and
                        // column 3 the MAC.
                        if (splitted != null && splitted.length >= 4) {
                            String ipAddress = splitted[0];
                            String macAddress = splitted[3];
                            // Checks run one after another, each taking up to 500 ms, so ten
                            // silent rows alone take about 5 seconds.
                            boolean isReachable = InetAddress
                                    .getByName(splitted[0]).isReachable(500); // this
                            // is
                            // network-intensive,
                            if (isReachable) {
                                Log.d("Device Information", ipAddress + " : "
                                        + macAddress + line);
                                ipList.add(ipAddress); // collect each reachable device's ip address
                            }
                        }

                    }
                } catch (Exception e) {
                    // Any failure, such as an unreadable file or an unresolvable host, ends the
                    // scan and keeps the addresses collected so far.
                    e.printStackTrace();
                } finally {
                    // The reader is closed whether the loop ends normally or by an exception.
                    try {
                        if (br != null) {
                            br.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();
    }
}
