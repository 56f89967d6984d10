/*
 * Shows a series of showcase overlays over the device's controls, then routes either to the setup
 * flow in HotspotActivity1 when no hotspot is saved, or straight to RemoteActivity when one is.
 * isShow counts the steps: four steps (0 to 3) when nothing is saved, two steps (0 and 1)
 * otherwise. The skip button and the next button go directly to the same route. A successful setup
 * (request 1) opens RemoteActivity, and a return from RemoteActivity (request 2) calls
 * onBackPressed whatever the result.
 */
package com.cyribex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cyribex.R;
import com.cyribex.base.BaseActivity;
import com.cyribex.util.FontUtils;
import com.cyribex.util.PreferenceHelper;

import outlander.showcaseview.ShowcaseViewBuilder;

public class HotspotRemoteActivity extends BaseActivity implements View.OnClickListener {
    private PreferenceHelper preferenceHelper;
    /**
     * Index of the current tutorial step; each tap on the overlay button increments it.
     */
    private int isShow =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_hotspot);

        LinearLayout backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        LinearLayout nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);

        TextView header = findViewById(R.id.header);
        header.setTypeface(FontUtils.loadFontFromAssets(this, 5));

        // showCase runs before preferenceHelper exists, which works because the preference is read
        // only inside click listeners, after onCreate has returned.
        isShow=0;
        showCase(isShow);
        preferenceHelper=new PreferenceHelper(this);
    }

    /**
     * Builds one tutorial step. 0 targets tutorial4 (made visible first), 1 targets tutorial1, and
     * 2 targets tutorial2. Any other value keeps tutorial3 and adds padding. The overlay gravity
     * reads the field isShow, not step; they match because callers pass isShow.
     */
    private void showCase(int step){
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View fabDescriptionView = inflater.inflate(R.layout.fab_description_view,null);
        TextView textView = fabDescriptionView.findViewById(R.id.textView);
        TextView descTextView = fabDescriptionView.findViewById(R.id.descriptionTextView);

        // The defaults set here are the ones used for step 3 and any higher value.
        View target = findViewById(R.id.tutorial3);
        textView.setText("Lampu Connectivity");
        descTextView.setText("Tunggu lampu connectivity menyala hijau");

        if(step==0){
            Button btn = findViewById(R.id.tutorial4);
            // The tutorial4 button is made visible for step 0, and nothing in this class hides it
            // again.
            btn.setVisibility(View.VISIBLE);

            target = btn;
            textView.setText("USB");
            descTextView.setText("Masukkan flashdisk yang berisi lagu-lagu mp3");
        }else if(step==1){
            target = findViewById(R.id.tutorial1);
            textView.setText("Power On/Off");
            descTextView.setText("Tekan tombol ON untuk menyalakan KicoMax.2");
        }
        else if(step==2){
            target = findViewById(R.id.tutorial2);
            textView.setText("Connect/Mode");
            descTextView.setText("Tekan dan tahan tombol Connect/Mode untuk memulai konfigurasi KicoMax.2 selama kurang lebih 5 detik");
        }
        else{
            // Raw pixel padding is applied only on the default branch, that is, for step 3.
            fabDescriptionView.setPadding(50,0,50,200);
        }

        Button skip = fabDescriptionView.findViewById(R.id.skipbtn);
        skip.setVisibility(View.VISIBLE);

        final ShowcaseViewBuilder showcaseViewBuilder = ShowcaseViewBuilder.init(HotspotRemoteActivity.this)
                .setTargetView(target)
                .setBackgroundOverlayColor(0xDD4D4D4D)
                .setRingColor(0xCC8E8E8E)
                .setRingWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()))
                .addCustomView(fabDescriptionView, isShow==2?Gravity.CENTER:Gravity.BOTTOM)
                .setCustomViewMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics()));

        showcaseViewBuilder.show();
        showcaseViewBuilder.setClickListenerOnView(R.id.btn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showcaseViewBuilder.hide();
                // With nothing saved, taps raise isShow to 1, 2 and 3, and the fourth tap reaches
                // 4 and opens HotspotActivity1. With a saved hotspot, the first tap shows step 1
                // and the second reaches 2 and opens RemoteActivity, so steps 2 and 3 appear only
                // on the setup path.
                isShow++;
                if(preferenceHelper.getHotspot().equals("")){
                    if(isShow <4){
                        showCase(isShow);
                    } else{
                        Intent i = new Intent(HotspotRemoteActivity.this, HotspotActivity1.class);
                        startActivityForResult(i, 1);
                    }
                }else {
                    if(isShow<2){
                        showCase(isShow);
                    } else{
                        Intent i = new Intent(HotspotRemoteActivity.this, RemoteActivity.class);
                        startActivityForResult(i, 2);
                    }
                }

            }
        });
        // Skip follows the same routing without changing isShow.
        showcaseViewBuilder.setClickListenerOnView(R.id.skipbtn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showcaseViewBuilder.hide();
                if(preferenceHelper.getHotspot().equals("")){
                    Intent i = new Intent(HotspotRemoteActivity.this, HotspotActivity1.class);
                    startActivityForResult(i, 1);
                }else {
                    Intent i = new Intent(HotspotRemoteActivity.this, RemoteActivity.class);
                    startActivityForResult(i, 2);
                }

            }
        });
    }


    /**
     * The next button uses the same routing as skip.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.backButton){
            onBackPressed();
        } else if(v.getId()==R.id.nextButton){
            if(preferenceHelper.getHotspot().equals("")){
                Intent i = new Intent(this, HotspotActivity1.class);
                startActivityForResult(i, 1);
            }else {
                Intent i = new Intent(this, RemoteActivity.class);
                startActivityForResult(i, 2);
            }
        }
    }

    /**
     * Request 1 with RESULT_OK goes on to RemoteActivity as request 2; any other result from setup
     * leaves this screen open with the overlay already hidden. Request 2 calls onBackPressed
     * whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1){
            if(resultCode==RESULT_OK){
                Intent i = new Intent(HotspotRemoteActivity.this, RemoteActivity.class);
                startActivityForResult(i, 2);
            }
        } else if(requestCode==2){
            onBackPressed();
        }
    }
}
