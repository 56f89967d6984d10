/*
 * Runs the home screen: a side drawer menu, tiles that open other screens, a carousel of items
 * picked from Constant.rawImage and Constant.rawTitle, and a switch that links the phone to a
 * device on the local hotspot. Linking runs from the switch listener through startConnection and
 * getIPDevice, which read /proc/net/arp on a worker thread and then call konek on the UI thread.
 * konek either marks the link live in GlobalVar or opens ListIpActivity. Every child screen starts
 * with request code 1, and onActivityResult reads the "want…" extra it returns to decide the next
 * step. getSheet fills a short news list from a remote sheet, and showCase runs a four-step intro
 * until the preference records "no".
 */
package com.cyribex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyribex.R;
import com.cyribex.alarm.AktivitasActivity2;
import com.cyribex.oreo.MagicActivity;
import com.cyribex.oreo.PermissionsActivity;
import com.cyribex.rest.APIClient;
import com.cyribex.rest.APIInterface;
import com.cyribex.util.Constant;
import com.cyribex.util.FontUtils;
import com.cyribex.util.GlobalVar;
import com.cyribex.util.PreferenceHelper;
import com.cyribex.util.Utility;
import com.makeramen.roundedimageview.RoundedImageView;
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

import org.json.JSONArray;
import org.json.JSONObject;

import outlander.showcaseview.ShowcaseViewBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles every click on the screen's own views through onClick, and gets onPermissionsOkay from
 * PermissionsActivity.
 */
public class BerandaActivity extends PermissionsActivity implements View.OnClickListener {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle toggle;
    /**
     * Holds the drawer labels in display order. MenuAdapter.onClick maps positions to actions by
     * index, so reordering these entries changes which screen each row opens.
     */
    private List<String> menuList=new ArrayList<>();
    private RecyclerView recyclerView;
    private LinearLayout progressLayout;
    private TextView status,title2;
    private Button koneksi;
    /**
     * Holds the index into Constant.rawImage and Constant.rawTitle for the item on show. The back
     * and next buttons are hidden at the two ends, so this stays inside 0..rawImage.length-1.
     */
    private int selectedId;
    private SwitchButton switchButton;
    private ImageButton back,play,next;
    private RoundedImageView imageBurung;
    /**
     * Holds the intro step from 0 to 3. The click handler in showCase advances it, and showCase
     * reads it again to choose the view's gravity.
     */
    private int isShow=0;
    private PreferenceHelper preferenceHelper;
    /**
     * Set when the switch turns on while no link is up. startConnection, onActivityResult and the
     * settings reset all clear it, and onPermissionsOkay acts only while it is true.
     */
    private boolean isHotspot=false;
    /**
     * Replaced by getListOfConnectedDevice on each scan. The scan thread writes to it while konek
     * reads it on the UI thread, which is why it is a CopyOnWriteArrayList.
     */
    private List<String> ipList;
    /**
     * The hotspot name, taken as the part before the first "===" in the stored hotspot preference,
     * and shown in the status text.
     */
    private String ssid;
    private NestedScrollView scrollLayout;
    private LinearLayout newsLayout;
    private RecyclerView recyclerView2;
    private RoundedImageView iv;
    private ListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition( R.anim.fade_in, R.anim.fade_out);

        setContentView(R.layout.activity_beranda);

        drawerLayout = findViewById(R.id.activity_beranda);
        toggle = new ActionBarDrawerToggle(this, drawerLayout,R.string.Open, R.string.Close);

        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        LinearLayout menuButton=findViewById(R.id.menuButton);
        menuButton.setOnClickListener(this);

        TextView head=findViewById(R.id.header);
        head.setTypeface(FontUtils.loadFontFromAssets(this, 5));

        LinearLayout settingButton=findViewById(R.id.settingButton);
        settingButton.setOnClickListener(this);

        menuList.add("Beranda");
        menuList.add("Media Player");
        menuList.add("Remote");
        menuList.add("Aktivitas");
        menuList.add("Tips");
        menuList.add("Info Lomba");
        menuList.add("Beli Produk");
        menuList.add("Hubungi Kami");
        menuList.add("Tentang Kami");
        menuList.add("Keluar");
        recyclerView = findViewById(R.id.list_menu);
        MenuAdapter mAdapter = new MenuAdapter(menuList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        Button igButton=findViewById(R.id.igButton);
        igButton.setOnClickListener(this);

        Button fbButton=findViewById(R.id.fbButton);
        fbButton.setOnClickListener(this);

        Button inetButton=findViewById(R.id.inetButton);
        inetButton.setOnClickListener(this);

        progressLayout=findViewById(R.id.progressBar);
        preferenceHelper=new PreferenceHelper(this);
        // Every visit to this screen starts in the unlinked state. onActivityResult, konek and
        // getP1 set the flag to true later.
        GlobalVar.getInstance().setKonek(false);

        TextView title=findViewById(R.id.welcomeText);
        title.setTypeface(FontUtils.loadFontFromAssets(this, 5));

        status=findViewById(R.id.status);
        status.setTypeface(FontUtils.loadFontFromAssets(this));

        koneksi=findViewById(R.id.koneksi);
        koneksi.setTypeface(FontUtils.loadFontFromAssets(this));
        koneksi.setOnClickListener(this);

        selectedId=0;
        imageBurung = findViewById(R.id.imageBurung);
        // Item 0 is first, so the back button is hidden just below. The next button is hidden only
        // when the array holds a single entry.
        imageBurung.setImageDrawable(getResources().getDrawable(Constant.rawImage[selectedId]));
        imageBurung.setOnClickListener(this);

        title2 = findViewById(R.id.title2);
        title2.setTypeface(FontUtils.loadFontFromAssets(this, 5));
        title2.setText(Constant.rawTitle[selectedId]);

        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        if(selectedId==0){back.setVisibility(View.INVISIBLE);}

        play = findViewById(R.id.play);
        play.setOnClickListener(this);

        next = findViewById(R.id.next);
        next.setOnClickListener(this);
        if(selectedId==Constant.rawImage.length-1){next.setVisibility(View.INVISIBLE);}

        LinearLayout remoteLayout = findViewById(R.id.remoteLayout);
        remoteLayout.setOnClickListener(this);

        LinearLayout aktivitasLayout = findViewById(R.id.aktivitasLayout);
        aktivitasLayout.setOnClickListener(this);

        LinearLayout tipsLayout = findViewById(R.id.tipsLayout);
        tipsLayout.setOnClickListener(this);

        LinearLayout lombaLayout = findViewById(R.id.lombaLayout);
        lombaLayout.setOnClickListener(this);

        LinearLayout produkLayout = findViewById(R.id.produkLayout);
        produkLayout.setOnClickListener(this);

        LinearLayout hubungiLayout = findViewById(R.id.hubungiLayout);
        hubungiLayout.setOnClickListener(this);

        // Looks up the views with ids text1 through text6 by name at runtime, so these six ids
        // must exist in the layout or the cast call fails on null.
        for (int r=0;r<6;r++){
            ((TextView) findViewById(getResources().getIdentifier("text"+(r+1), "id", getPackageName()))).setTypeface(FontUtils.loadFontFromAssets(this));
        }

        scrollLayout=findViewById(R.id.scrollLayout);

        // The intro runs unless an earlier run reached its last step and stored "no".
        if(!preferenceHelper.getIntro().equals("no")) {
            isShow = 0;
            showCase(isShow);
        }

        isHotspot=false;
        switchButton=findViewById(R.id.switchButton);
        // Turning on with no link starts a scan. Turning on while GlobalVar already reports a link
        // does nothing, so the calls in onActivityResult and konek that set the switch on only
        // change its look. Turning off drops the link flag and resets the status text.
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if(isChecked){
                    if(!GlobalVar.getInstance().isKonek()) {
                        isHotspot=true;
                        startConnection();
                    }
                }else{
                    isHotspot=false;
                    GlobalVar.getInstance().setKonek(false);
                    status.setText("Anda belum terhubung dengan KicoMax.2");

                }
            }
        });
        // An empty hotspot preference means the hotspot has not been set up. Only the setup button
        // shows then, and the switch appears only after HotspotActivity reports "wantHotspot".
        if(preferenceHelper.getHotspot().equals("")){
            koneksi.setVisibility(View.VISIBLE);
            switchButton.setVisibility(View.GONE);
        }
        else{
            koneksi.setVisibility(View.GONE);
            switchButton.setVisibility(View.VISIBLE);
            // The same split is done again in onActivityResult and startConnection, because the
            // preference can change while this screen is open.
            ssid = preferenceHelper.getHotspot().split("===")[0];
        }
        final Handler handler = new Handler();
        // Runs after 500 ms so the image view has been laid out and getWidth is no longer 0. It
        // then sets the view height to keep the drawable's aspect ratio.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                iv = findViewById(R.id.bottomPage);
                BitmapDrawable img=((BitmapDrawable)getResources().getDrawable(R.drawable.sponsor));
                double height=img.getBitmap().getHeight();
                double width=img.getBitmap().getWidth();
                Log.i("old",width+"======"+height);

                // Example: a 1000x400 bitmap in a view 720 px wide gives scale 0.72 and a height
                // of (int)(400*0.72) = 288 px.
                double scale=iv.getWidth()/width;
                iv.getLayoutParams().height=(int)(height*scale);
                iv.requestLayout();
                iv.invalidate();
            }
        }, 500);

        TextView titlenews=findViewById(R.id.text);
        titlenews.setTypeface(FontUtils.loadFontFromAssets(this, 5));

        Button allButton=findViewById(R.id.allButton);
        allButton.setOnClickListener(this);

        newsLayout=findViewById(R.id.newsLayout);

        // The news list loads only when a network is present. Without one the section stays hidden
        // and getSheet is never called.
        if(Utility.isNetworkAvailable(this)) {
            getSheet();
        }else{
            newsLayout.setVisibility(View.GONE);
        }

        recyclerView2 = findViewById(R.id.rvList);
        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(this);
        recyclerView2.setLayoutManager(mLayoutManager2);
        recyclerView2.setItemAnimator(new DefaultItemAnimator());
        // Scrolling is turned off here because this list sits inside the NestedScrollView, which
        // then scrolls the whole page as one. The adapter is attached later in getSheet, only when
        // rows arrive.
        recyclerView2.setNestedScrollingEnabled(false);

    }

    @Override
    public void onPermissionsOkay() {
        if(isHotspot) {
            Log.i("onPermissionsOkay", "onPermissionsOkay");
            startConnection();
        }
    }

    /**
     * Shows one intro step per call. Step 0 points at the connect button, step 1 at play, step 2
     * at the buy tile, and any other step at the contact tile, which is the default target set
     * below. Steps 2 and 3 push the text 400 px down. Gravity comes from the field, not the
     * parameter, and the two always hold the same value because the handler increments the field
     * before passing it in.
     */
    private void showCase(int isShow) {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pointerContentView = inflater.inflate(R.layout.fab_description_view, null);
        final TextView titleTextView = pointerContentView.findViewById(R.id.textView);
        final TextView descriptionTextView = pointerContentView.findViewById(R.id.descriptionTextView);
        View target=findViewById(R.id.hubungiLayout);
        titleTextView.setText("Hubungi Tim Kami");
        descriptionTextView.setText("Tekan tombol Hubungi Kami jika Anda menemukan kesulitan dalam menggunakan aplikasi ini dan KicoMax.2");
        if(isShow==0){
            target=koneksi;
            titleTextView.setText("Aktifkan Device KicoMax.2");
            descriptionTextView.setText("Tekan tombol SAMBUNGKAN untuk memulai menghubungkan smartphone Anda dengan KicoMax.2");
        }else if(isShow==1){
            target=play;
            titleTextView.setText("Mulai Mainkan Lagu");
            descriptionTextView.setText("Tekan tombol play untuk memulai memainkan lagu melalui KicoMax.2");
        }else if(isShow==2){
            pointerContentView.setPadding(50,400,50,0);
            target=findViewById(R.id.produkLayout);
            titleTextView.setText("Beli KicoMax.2");
            descriptionTextView.setText("Tekan tombol Beli Produk untuk membeli KicoMax.2. Jangan lewatkan tawaran spesial dari kami.");
        }else{
            pointerContentView.setPadding(50,400,50,0);
        }
        final ShowcaseViewBuilder showcaseViewBuilder=ShowcaseViewBuilder.init(this)
                .setTargetView(target)
                .setBackgroundOverlayColor(getResources().getColor(R.color.overlay))
                .setRingColor(0xcc8e8e8e)
                .setRingWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()))
                .addCustomView(pointerContentView, this.isShow>1?Gravity.TOP:Gravity.CENTER)
                .setCustomViewMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics()));
        showcaseViewBuilder.show();

        // Closing a step hides it and, 100 ms later, shows the next one. After step 3 the field
        // reaches 4, the chain ends, and "no" is stored so the intro does not run again.
        showcaseViewBuilder.setClickListenerOnView(R.id.btn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showcaseViewBuilder.hide();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BerandaActivity.this.isShow++;
                        if(BerandaActivity.this.isShow<4) {
                            showCase(BerandaActivity.this.isShow);
                        }else{
                            preferenceHelper.putIntro("no");
                        }
                    }
                }, 100);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menuButton) {
            drawerLayout.openDrawer(Gravity.START);
        }else if (v.getId() == R.id.koneksi) {
            // Once a hotspot is stored this button is hidden, so the check only guards against a
            // stale click.
            if(preferenceHelper.getHotspot().equals("")) {
                Intent i = new Intent(this, HotspotActivity.class);
                startActivityForResult(i, 1);
            }
        }
        else if (v.getId() == R.id.settingButton) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Menu");
            // Index 0 opens IpActivity to change the stored address. Index 1 clears both the
            // hotspot and IP preferences, restores the first-run layout, and reruns
            // HotspotActivity.
            String[] menu={"Ubah IP","Konfigurasi Ulang"};
            builder.setItems(menu, new DialogInterface.OnClickListener() {
                @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(which==0){
                            Intent i = new Intent(BerandaActivity.this, IpActivity.class);
                            startActivityForResult(i, 1);
                        }else if(which==1){
                            preferenceHelper.putHotspot("");
                            preferenceHelper.putIp("");
                            isHotspot=false;
                            GlobalVar.getInstance().setKonek(false);
                            // setChecked(false) fires the switch listener, which also resets the
                            // status text.
                            switchButton.setChecked(false);
                            switchButton.setVisibility(View.GONE);
                            koneksi.setVisibility(View.VISIBLE);
                            Intent ii = new Intent(BerandaActivity.this, HotspotActivity.class);
                            startActivityForResult(ii, 1);
                        }

                }
            });
            builder.show();
        }else if (v.getId() == R.id.back) {
            selectedId--;
            changeBottom();
        }else if (v.getId() == R.id.play) {
            // Play has three outcomes: with no hotspot stored it opens setup; with a hotspot but
            // no IP it turns the switch on to start a scan; otherwise it sends the command. The
            // mode value is 1-based, so selectedId 0 sends "1".
            if(preferenceHelper.getHotspot().equals("")) {
                Intent i = new Intent(this, HotspotActivity.class);
                startActivityForResult(i, 1);
            }else if(preferenceHelper.getIp().equals("")) {
                switchButton.setChecked(true);
            }else {
                getP1("mode", (selectedId + 1) + "");
            }
        }else if (v.getId() == R.id.next) {
            selectedId++;
            changeBottom();
        }else if (v.getId() == R.id.remoteLayout) {
            goRemote();
        }else if (v.getId() == R.id.aktivitasLayout) {
            goAlarm();
        }else if (v.getId() == R.id.tipsLayout) {
            goTips();
        }else if (v.getId() == R.id.lombaLayout) {
            goLomba();
        }else if (v.getId() == R.id.produkLayout) {
            goBeli();
        }else if (v.getId() == R.id.hubungiLayout) {
            goCall();
        }else if (v.getId() == R.id.imageBurung) {
            goAlbum();
        }else if (v.getId() == R.id.igButton) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/sample.shop"));
            startActivity(browserIntent);
        }else if (v.getId() == R.id.fbButton) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/sample.shop"));
            startActivity(browserIntent);
        }else if (v.getId() == R.id.inetButton) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/"));
            startActivity(browserIntent);
        }else if (v.getId() == R.id.allButton) {
            goAll();
        }
    }

    /**
     * Redraws the carousel for the new selectedId and hides back and next at the ends, which keeps
     * the next click from going out of range. It also scrolls the drawer menu list to the same
     * index.
     */
    private void changeBottom(){
        imageBurung.setImageDrawable(getResources().getDrawable(Constant.rawImage[selectedId]));
        title2.setText(Constant.rawTitle[selectedId]);
        if(selectedId==0){
            back.setVisibility(View.INVISIBLE);
        }else{
            back.setVisibility(View.VISIBLE);
        }
        if(selectedId==Constant.rawImage.length-1){
            next.setVisibility(View.INVISIBLE);
        }else{
            next.setVisibility(View.VISIBLE);
        }
        recyclerView.scrollToPosition(selectedId);
    }

    /**
     * Builds the drawer rows. Each row stores its position in its tag as 1000+position, and one
     * click listener on the adapter reads the tag to pick the action.
     */
    class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MyViewHolder> implements View.OnClickListener {

        private List<String> menuList;
        /**
         * Icons are matched to menuList by index, so this array must be at least as long as the
         * list (10 entries here) or binding throws.
         */
        private int[] resImage={R.drawable.home,R.drawable.play,R.drawable.remote, R.drawable.sangkar, R.drawable.list, R.drawable.event2, R.drawable.beli, R.drawable.callme, R.drawable.about, R.drawable.ic_logout};


        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView title;
            private ImageView icon;
            private LinearLayout menuLayout;

            public MyViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.title);
                title.setTypeface(FontUtils.loadFontFromAssets(BerandaActivity.this, 5));
                icon = view.findViewById(R.id.icon);
                menuLayout=view.findViewById(R.id.menuLayout);

            }
        }

        public MenuAdapter(List<String> menuList) {
            this.menuList = menuList;
        }

        @Override
        public int getItemViewType(int position) {
            // The exit entry gets its own view type, 2, which inflates row_menu2 and skips text
            // and icon binding. Every other entry is type 0.
            if (menuList.get(position).equals("Keluar")) {
                return 2;
            } else {
                return 0;
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView;
            if (viewType == 0) {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_menu, parent, false);
            } else {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_menu2, parent, false);
            }

            itemView.setOnClickListener(this);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            if (holder.getItemViewType()!=2) {
                String menu = menuList.get(position);
                holder.title.setText(menu);
                holder.icon.setImageResource(resImage[position]);
                holder.icon.setColorFilter(getResources().getColor(R.color.hintColor));
                // Position 0 is this screen, so only that row gets the highlighted background and
                // white icon and text.
                if(position==0){
                    holder.menuLayout.setBackground(getResources().getDrawable(R.drawable.bg_menu));
                    holder.icon.setColorFilter(getResources().getColor(R.color.white));
                    holder.title.setTextColor(getResources().getColor(R.color.white));
                }
            }
            // The tag is set for every view type, including the exit row, so all rows can be
            // clicked. Example: position 3 gets tag 1003.
            holder.itemView.setTag(1000 +position);
        }

        @Override
        public int getItemCount() {
            return menuList.size();
        }

        @Override
        public void onClick(View view) {

            Log.d("position", "position = " + ((Integer) view.getTag()-1000));

            // Undoes the tag offset, so tag 1003 gives 3, which opens the activity screen.
            int itemPosition = ((Integer) view.getTag()-1000);
            // Tapping the first row only closes the drawer and shows a toast, since it is the
            // current screen.
            if(itemPosition==0){
                drawerLayout.closeDrawer(Gravity.START);
                Toast.makeText(BerandaActivity.this,"Anda sudah berada dihalaman "+menuList.get(itemPosition), Toast.LENGTH_SHORT).show();
            }else if(itemPosition==1){
                goAlbum();
            }else if(itemPosition==2){
                goRemote();
            }else if(itemPosition==3){
                goAlarm();
            }else if(itemPosition==4){
                goTips();
            }else if(itemPosition==5){
                goLomba();
            }else if(itemPosition==6){
                goBeli();
            }else if(itemPosition==7){
                goCall();
            }else if(itemPosition==8){
                goAbout();
            }else if(itemPosition==menuList.size()-1){
                logout();
            }

        }
    }

    /**
     * Asks before leaving. On yes, this screen returns RESULT_OK with "wantLogin" set to "true" to
     * whatever started it, then finishes.
     */
    private void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Apakah Anda yakin untuk keluar?");
        builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent logoutIntent=new Intent();
                logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                logoutIntent.putExtra("wantLogin","true");
                setResult(RESULT_OK, logoutIntent);
                finish();
            }
        });
        builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog = builder.create();

        // Button colours are set in the show listener because getButton returns the buttons only
        // once the dialog has been created and shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(BerandaActivity.this.getResources().getColor(R.color.darkgray));
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(BerandaActivity.this.getResources().getColor(R.color.darkgray));
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        logout();
    }

    private void goAlbum() {
        drawerLayout.closeDrawer(Gravity.START);
        Intent ii =new Intent(this,AlbumPagerActivity.class);
        // Passes the current carousel index so the album opens on the same item.
        ii.putExtra("position",selectedId);
        startActivityForResult(ii,1);
    }

    private void goRemote() {
        drawerLayout.closeDrawer(Gravity.START);
        Intent ii =new Intent(this,HotspotRemoteActivity.class);
        startActivityForResult(ii,1);
    }

    private void goTips() {
        drawerLayout.closeDrawer(Gravity.START);
        Intent ii =new Intent(this,TipsActivity.class);
        ii.putExtra("title","Tips");
        startActivityForResult(ii,1);
    }

    /**
     * Shares TipsActivity with goTips and goLomba. Only the "title" extra differs, and
     * TipsActivity reads it to choose which list to show.
     */
    private void goAll() {
        drawerLayout.closeDrawer(Gravity.START);
        Intent ii =new Intent(this,TipsActivity.class);
        ii.putExtra("title","Semua");
        startActivityForResult(ii,1);
    }

    private void goLomba() {
        drawerLayout.closeDrawer(Gravity.START);
        Intent ii =new Intent(this,TipsActivity.class);
        ii.putExtra("title","Info Lomba");
        startActivityForResult(ii,1);
    }

    private void goBeli() {
        drawerLayout.closeDrawer(Gravity.START);
        Intent ii =new Intent(this,BeliProdukActivity.class);
        startActivityForResult(ii,1);
    }

    private void goCall() {
        drawerLayout.closeDrawer(Gravity.START);
        Intent ii =new Intent(this,CallActivity.class);
        startActivityForResult(ii,1);
    }

    private void goAbout() {
        drawerLayout.closeDrawer(Gravity.START);
        Intent ii =new Intent(this,AboutActivity.class);
        startActivityForResult(ii,1);
    }

    private void goAlarm() {
        drawerLayout.closeDrawer(Gravity.START);
        Intent i=new Intent(this, AktivitasActivity2.class);
        startActivityForResult(i,1);
    }

    /**
     * Each child screen here starts with request code 1, so the extras decide the next step. The
     * switch is then synced with GlobalVar whatever the result, including a cancel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cleared so that a later onPermissionsOkay does not restart a scan this result has
        // already handled.
        isHotspot=false;
        if(requestCode==1 && resultCode==RESULT_OK && data !=null && data.getExtras()!=null){
            // Sent after hotspot setup: the switch replaces the connect button in the off state,
            // and a pointer shows where to turn it on.
            if(data.hasExtra("wantHotspot")) {
                ssid = preferenceHelper.getHotspot().split("===")[0];
                GlobalVar.getInstance().setKonek(false);
                switchButton.setChecked(false);
                switchButton.setVisibility(View.VISIBLE);
                koneksi.setVisibility(View.GONE);
                showcaseSwitch();
            }else if(data.hasExtra("wantIp")){
                // Sent when an address has been picked or saved in an IP screen, so the link is
                // taken as live without another scan.
                GlobalVar.getInstance().setKonek(true);
                Utility.showDialog(this,"Selamat! Smartphone Anda berhasil terhubung dengan KicoMax.2");
            }else if(data.hasExtra("wantMedia")){
                goAlbum();
            }else if(data.hasExtra("wantRemote")){
                goRemote();
            }else if(data.hasExtra("wantAktivitas")){
                goAlarm();
            }else if(data.hasExtra("wantTips")){
                goTips();
            }else if(data.hasExtra("wantLomba")){
                goLomba();
            }else if(data.hasExtra("wantBeli")){
                goBeli();
            }else if(data.hasExtra("wantCall")){
                goCall();
            }else if(data.hasExtra("wantAbout")){
                goAbout();
            }else if(data.hasExtra("wantLogout")){
                logout();
            }
        }
        // Setting the switch off runs its listener, which clears the flag again and resets the
        // status. Setting it on while the flag is true does nothing in the listener.
        if(!GlobalVar.getInstance().isKonek()) {
            switchButton.setChecked(false);
        }else{
            status.setText("KicoMax.2 berhasil terhubung dengan hotspot "+ssid);
            switchButton.setChecked(true);
        }
    }

    /**
     * A single-step pointer at the switch. Unlike showCase it does not chain further steps or
     * write the intro preference.
     */
    private void showcaseSwitch() {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pointerContentView = inflater.inflate(R.layout.fab_description_view, null);
        final TextView titleTextView = pointerContentView.findViewById(R.id.textView);
        final TextView descriptionTextView = pointerContentView.findViewById(R.id.descriptionTextView);
        View target=findViewById(R.id.switchButton);
        titleTextView.setText("Koneksi KicoMax.2");
        descriptionTextView.setText("Geser tombol switch ON untuk menghidupkan hotspot pada smartphone Anda.");

        final ShowcaseViewBuilder showcaseViewBuilder=ShowcaseViewBuilder.init(this)
                .setTargetView(target)
                .setBackgroundOverlayColor(0xdd4d4d4d)
                .setRingColor(0xcc8e8e8e)
                .setRingWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()))
                .addCustomView(pointerContentView, Gravity.CENTER)
                .setCustomViewMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics()));
        showcaseViewBuilder.show();

        showcaseViewBuilder.setClickListenerOnView(R.id.btn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showcaseViewBuilder.hide();
            }
        });
    }

    /**
     * Clears isHotspot first so that onPermissionsOkay does not start a second scan. It turns
     * Wi-Fi off through WifiUtils, rereads the hotspot name, hands off to MagicActivity, and then
     * starts the scan.
     */
    private void startConnection(){
        isHotspot=false;
        WifiUtils.withContext(getApplicationContext()).disableWifi();
        ssid = preferenceHelper.getHotspot().split("===")[0];
        MagicActivity.useMagicActivityToTurnOn(this);
        getIPDevice();
    }

    /**
     * Starts the ARP scan, then shows the progress view and blocks touches. After 5 seconds it
     * calls konek on the UI thread with whatever the scan has found by then; the scan itself is
     * not awaited.
     */
    private void getIPDevice(){
        getListOfConnectedDevice();
        progressLayout.setVisibility(View.VISIBLE);
        BerandaActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        // The wait runs on the thread's own monitor, which nothing else notifies,
                        // so it acts as a 5-second sleep unless the thread is interrupted.
                        wait(5000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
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
     * Decides the result of a scan. An empty list offers a retry. A stored IP that is in the list
     * marks the link live. A stored IP that is missing, or no stored IP, opens ListIpActivity so
     * the user can choose an address.
     */
    private void konek(){
        progressLayout.setVisibility(View.GONE);
        BerandaActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        boolean isSaved=false;
        if(ipList.size()==0){
            switchButton.setChecked(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("KicoMax.2 tidak terdeteksi.");
            builder.setPositiveButton("Coba lagi", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // Turning the switch on again runs its listener, which runs startConnection
                    // anew. The switch was set off above, so this counts as a change.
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
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(BerandaActivity.this.getResources().getColor(R.color.darkgray));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(BerandaActivity.this.getResources().getColor(R.color.darkgray));
                }
            });
            dialog.show();
        }else if(!preferenceHelper.getIp().equals("")){
            for (String item:ipList
                 ) {
                if(item.equals(preferenceHelper.getIp())){
                    isSaved=true;
                }
            }
            if(isSaved) {
                GlobalVar.getInstance().setKonek(true);
                status.setText("KicoMax.2 berhasil terhubung dengan hotspot "+ssid);
                switchButton.setChecked(true);
            }else{
                Intent intent=new Intent(this, ListIpActivity.class);
                // ListIpActivity reads an ArrayList back. The copy keeps what the scan
                // thread adds later out of it.
                intent.putExtra("ip", new ArrayList<>(ipList));
                startActivityForResult(intent, 1);
            }
        }else{
            Intent intent=new Intent(this, ListIpActivity.class);
            intent.putExtra("ip", new ArrayList<>(ipList));
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Reads the kernel's ARP table and keeps each address that answers a reachability probe within
     * 500 ms. The probes run one after another, so a long table can take longer than the 5 seconds
     * getIPDevice waits.
     */
    public void getListOfConnectedDevice() {
        ipList = new CopyOnWriteArrayList<>();
        Thread td = new Thread(new Runnable() {
            public void run() {

                BufferedReader br = null;

                try {

                    br = new BufferedReader(new FileReader("/proc/net/arp"));
                    String line;
                    // the first line of the ARP table is a header
                    boolean isFirstLine=true;
                    while ((line = br.readLine()) != null) {
                        if(isFirstLine) {isFirstLine=false;}
                        else{
                            // Columns are split on runs of spaces: field 0 is the IP and field 3
                            // the hardware address. Lines with fewer than four fields are skipped.
                            String[] splitted = line.split(" +");
                            if ((splitted != null) && (splitted.length >= 4)) {
                                String IP = splitted[0];
                                String MAC = splitted[3];
                                if (InetAddress.getByName(splitted[0]).isReachable(500)) {
                                    Log.d("Device Information", IP + " : " + MAC + line);
                                    ipList.add(IP);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    try {
                        if (br != null) {
                            br.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        td.start();
    }

    /**
     * Sends a command through the device client to the saved address. Only HTTP 200 counts as
     * success and marks the link live; any other code or a network failure unblocks the screen and
     * shows the same error dialog.
     */
    private void getP1(String type,String val){
        APIInterface apiService = APIClient.getClient(this).create(APIInterface.class);
        progressLayout.setVisibility(View.VISIBLE);
        BerandaActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Call<ResponseBody> call = apiService.getp1(type,val);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody>call, Response<ResponseBody> response) {
                if(response.code()==200){
                    GlobalVar.getInstance().setKonek(true);
                    status.setText("KicoMax.2 berhasil terhubung dengan hotspot "+ssid);
                    switchButton.setChecked(true);
                    progressLayout.setVisibility(View.GONE);
                    BerandaActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }else{
                    progressLayout.setVisibility(View.GONE);
                    BerandaActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Utility.showDialog(BerandaActivity.this,"Gagal memainkan KicoMax.2. Silahkan aktifkan hotspot Anda atau ubah IP di menu setting");
                }
            }
            @Override
            public void onFailure(Call<ResponseBody>call, Throwable t) {
                progressLayout.setVisibility(View.GONE);
                BerandaActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                call.cancel();
                Utility.showDialog(BerandaActivity.this,"Gagal memainkan KicoMax.2. Silahkan aktifkan hotspot Anda atau ubah IP di menu setting");

            }
        });
    }

    /**
     * Loads the news sheet. The JSON "values" array holds rows of at least six strings. Row 0 is
     * skipped, and the rest are added in reverse order, so the last sheet row appears first.
     */
    private void getSheet(){
        APIInterface apiService = APIClient.getClientSheet(this).create(APIInterface.class);
        progressLayout.setVisibility(View.VISIBLE);
        BerandaActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // Filled from the callback thread and read after it, so the list is created per call and
        // captured as final.
        final List<com.cyribex.rest.Response> responseList=new ArrayList<>();
        Call<ResponseBody> call = apiService.getResponseSheet();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody>call, Response<ResponseBody> response) {
                if(response.code()==200){
                    try {
                        JSONObject obj = new JSONObject(response.body().string());
                        JSONArray array = obj.getJSONArray("values");
                        if (array.length()>1){
                            // Example: with 4 rows, rows 3, 2 and 1 are added in that order. The
                            // fourth column becomes true only when it is exactly "Tips".
                            for (int r=array.length()-1;r>0;r--){
                                JSONArray data=array.getJSONArray(r);
                                responseList.add(new com.cyribex.rest.Response(data.getString(0),data.getString(1),data.getString(2),data.getString(3).equals("Tips"),data.getString(4),data.getString(5)));
                            }
                        }
                        // Runs even when the array has only a header row, in which case GlobalVar
                        // gets an empty list.
                        GlobalVar.getInstance().setResponseList(responseList);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        // A partly parsed sheet is discarded, so the section below hides rather
                        // than showing some rows.
                        responseList.clear();
                    }
                }
                progressLayout.setVisibility(View.GONE);
                BerandaActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                // If no rows were read, the news section is hidden. The same happens for a non-200
                // reply, a parse error and in onFailure.
                if(responseList.size()==0){
                    newsLayout.setVisibility(View.GONE);
                }else{
                    listAdapter = new ListAdapter(GlobalVar.getInstance().getResponseList());
                    recyclerView2.setAdapter(listAdapter);
                }
            }
            @Override
            public void onFailure(Call<ResponseBody>call, Throwable t) {
                progressLayout.setVisibility(View.GONE);
                BerandaActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                call.cancel();
                newsLayout.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Shows at most three news rows. The read button stores 2000+position in its tag so the shared
     * click handler can find the row.
     */
    class ListAdapter extends RecyclerView.Adapter<ListAdapter.MyViewHolder> implements View.OnClickListener {

        private List<com.cyribex.rest.Response> menuList;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView title,desc,date;
            private Button readButton;
            private ImageView imageBurung;

            public MyViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.title);
                title.setTypeface(FontUtils.loadFontFromAssets(BerandaActivity.this, 5));

                desc = view.findViewById(R.id.desc);
                desc.setTypeface(FontUtils.loadFontFromAssets(BerandaActivity.this));

                date = view.findViewById(R.id.date);
                date.setTypeface(FontUtils.loadFontFromAssets(BerandaActivity.this));

                imageBurung = view.findViewById(R.id.imageBurung);
                readButton=view.findViewById(R.id.readButton);
                readButton.setText("Baca");
                readButton.setTypeface(FontUtils.loadFontFromAssets(BerandaActivity.this));
            }
        }

        public ListAdapter(List<com.cyribex.rest.Response> menuList) {
            this.menuList = menuList;
        }

        @Override
        public ListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_berita, parent, false);

            itemView.setOnClickListener(this);
            return new ListAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ListAdapter.MyViewHolder holder, int position) {
            com.cyribex.rest.Response menu = menuList.get(position);
            holder.title.setText(menu.getJudul());
            holder.desc.setText(menu.getIsi());
            holder.date.setText(menu.getTime());
            // The thumbnail URL is made by replacing every occurrence of "open" in the stored URL
            // with "thumbnail". The same string is passed on to DetailNewsActivity.
            Glide.with(BerandaActivity.this)
                    .load(menu.getUrl().replace("open","thumbnail"))
                    .centerCrop()
                    .placeholder(R.drawable.umum2)
                    .into(holder.imageBurung);
            holder.readButton.setOnClickListener(this);
            holder.readButton.setTag(2000 +position);
        }

        @Override
        public int getItemCount() {
            // Limits the preview to three rows; the "all" button opens the full list.
            if (menuList.size() > 2) {
                return 3;
            }else {
                return menuList.size();
            }
        }

        public com.cyribex.rest.Response getItem(int item){
            return menuList.get(item);
        }

        @Override
        public void onClick(View view) {

            // The row view also uses this listener, but only a click whose view id is the read
            // button opens the detail screen.
            if (view.getId() == R.id.readButton){
                // Example: tag 2002 gives position 2, the third row shown.
                int itemPosition = ((Integer) view.getTag() - 2000);
                Log.i("testpos","pos "+itemPosition);
                com.cyribex.rest.Response menu = menuList.get(itemPosition);
                Intent intent=new Intent(BerandaActivity.this,DetailNewsActivity.class);
                intent.putExtra("judul",menu.getJudul());
                intent.putExtra("text",menu.getIsi());
                intent.putExtra("url",menu.getUrl().replace("open","thumbnail"));
                intent.putExtra("date",menu.getTime());
                startActivityForResult(intent,1);
            }
        }
    }

}
