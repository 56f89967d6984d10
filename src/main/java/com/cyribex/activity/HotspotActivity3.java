/*
 * Closing confirmation screen of the hotspot setup; both the submit button and the back key return
 * RESULT_OK with wantHotspot true, which HotspotActivity2 and HotspotActivity1 each pass up.
 */
package com.cyribex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyribex.R;
import com.cyribex.base.BaseActivity;
import com.cyribex.util.FontUtils;

public class HotspotActivity3 extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_hotspot3);

        TextView header = findViewById(R.id.header);
        header.setTypeface(FontUtils.loadFontFromAssets(this, 5));
        TextView text = findViewById(R.id.text);
        text.setTypeface(FontUtils.loadFontFromAssets(this, 5));
        TextView text1 = findViewById(R.id.text1);
        text1.setTypeface(FontUtils.loadFontFromAssets(this));

        Button button = findViewById(R.id.submitButton);
        button.setTypeface(FontUtils.loadFontFromAssets(this, 5));
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.submitButton){
            onBackPressed();
        }
    }

    /**
     * Back is overridden so that leaving this screen reports success as well; this screen never
     * returns RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("wantHotspot", true);
        setResult(RESULT_OK, intent);
        finish();
    }
}
