/*
 * Hotspot setup guide that, on open, runs a three-step spotlight tutorial over the tutorial1,
 * tutorial2 and tutorial3 views, each step showing a title and instruction in an overlay. The
 * isShow field counts the steps. The overlay's button advances it, either showing the next step
 * or, after the third, starting HotspotActivity1. The skip button and the screen's next button
 * start that screen at once. All three starts use request code 1; a RESULT_OK that comes back is
 * passed upward with wantHotspot=true before this screen finishes.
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

import outlander.showcaseview.ShowcaseViewBuilder;

public class HotspotActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Current tutorial step, from 0 to 2; reaching 3 ends the tutorial.
     */
    private int isShow = 0;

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
        header.setTypeface(FontUtils.loadFontFromAssets(HotspotActivity.this, 5));

        // Reset before the first step so the tutorial always begins at step 0.
        isShow = 0;
        showCase(isShow);
    }

    // Shows tutorial step 0..2; after the last step opens HotspotActivity1.
    private void showCase(final int step){
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.fab_description_view, null);

        final TextView mTitle = customView.findViewById(R.id.textView);
        final TextView mDescription = customView.findViewById(R.id.descriptionTextView);

        final ShowcaseViewBuilder showcaseViewBuilder;
        // The defaults describe the last step; steps 0 and 1 overwrite target and texts, so any
        // other step falls through to tutorial3.
        View target = findViewById(R.id.tutorial3);
        mTitle.setText("Lampu Connectivity");
        mDescription.setText("Tunggu lampu connectivity menyala hijau");
        if (step == 0){
            target = findViewById(R.id.tutorial1);
            mTitle.setText("Power On/Off");
            mDescription.setText("Tekan tombol ON untuk menyalakan KicoMax.2");
        } else if (step == 1){
            target = findViewById(R.id.tutorial2);
            mTitle.setText("Connect/Mode");
            mDescription.setText("Tekan dan tahan tombol Connect/Mode untuk memulai konfigurasi KicoMax.2 selama kurang lebih 5 detik");
        } else {
            // Only the last step pads the custom view: 50 px left and right, 200 px at the bottom.
            customView.setPadding(50,0,50,200);
        }
        Button skipBtn = customView.findViewById(R.id.skipbtn);
        skipBtn.setVisibility(View.VISIBLE);
        // Ring width and margin are converted from dp to pixels with the display metrics, e.g. 20
        // dp becomes 60 px at density 3. Gravity is CENTER for step 1 and BOTTOM otherwise; isShow
        // equals step here because showCase is always called with isShow.
        showcaseViewBuilder = ShowcaseViewBuilder.init(this)
                .setTargetView(target)
                .setBackgroundOverlayColor(0xDD4D4D4D)
                .setRingColor(0xCC8E8E8E).setRingWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20,getResources().getDisplayMetrics())).addCustomView(customView, isShow == 1 ? Gravity.CENTER : Gravity.BOTTOM)
                .setCustomViewMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,70,getResources().getDisplayMetrics()));
        showcaseViewBuilder.show();
        showcaseViewBuilder.setClickListenerOnView(R.id.btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each step builds a new overlay, so the current one is hidden before the next is
                // shown.
                showcaseViewBuilder.hide();
                isShow++;
                // Step 2 is the last: after its button, isShow is 3 and the guide moves on to
                // HotspotActivity1.
                if(isShow < 3) {
                    showCase(isShow);
                } else {
                    final Intent in = new Intent(HotspotActivity.this, HotspotActivity1.class);
                    startActivityForResult(in, 1);
                }
            }
        });
        showcaseViewBuilder.setClickListenerOnView(R.id.skipbtn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcaseViewBuilder.hide();
                final Intent in = new Intent(HotspotActivity.this, HotspotActivity1.class);
                startActivityForResult(in, 1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backButton) {
            onBackPressed();
        } else if (v.getId() == R.id.nextButton) {
            Intent intent = new Intent(HotspotActivity.this, HotspotActivity1.class);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from a request-code-1 start is forwarded; a cancelled child
        // leaves this screen open.
        if (requestCode == 1 && resultCode == RESULT_OK){
            Intent in = new Intent();
            in.putExtra("wantHotspot", true);
            setResult(RESULT_OK, in);
            finish();
        }
    }
}
