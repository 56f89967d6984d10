/*
 * Shows the about screen: it fades in, sets the asset fonts on its header, title and text, and
 * leaves through onBackPressed when the back button is tapped.
 */
package com.cyribex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyribex.R;
import com.cyribex.base.BaseActivity;
import com.cyribex.util.FontUtils;

/**
 * The "Tentang Kami" screen: a title and a short text about the app, both in the layout.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called right after super.onCreate so that opening this screen uses the fade animations
        // instead of the default slide.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_about);

        LinearLayout backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        TextView header = findViewById(R.id.header);
        // The header and title use font 5 of FontUtils, and the body text uses the overload that
        // takes no index.
        header.setTypeface(FontUtils.loadFontFromAssets(AboutActivity.this, 5));

        TextView title = findViewById(R.id.title);
        title.setTypeface(FontUtils.loadFontFromAssets(AboutActivity.this, 5));

        TextView desc = findViewById(R.id.desc);
        desc.setTypeface(FontUtils.loadFontFromAssets(AboutActivity.this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backButton) {
            onBackPressed();
        }
    }
}
