/*
 * Shows the brochure screen with a fade transition, sets font 5 on the header, and goes back
 * through onBackPressed from the back button.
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
 * Shows the product brochure in a PhotoView (layout activity_brosur), so the user can zoom and
 * pan it.
 */
public class BrosurActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // The brochure image comes entirely from the layout; nothing here loads or sets it.
        setContentView(R.layout.activity_brosur);

        LinearLayout backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        TextView header = findViewById(R.id.header);
        header.setTypeface(FontUtils.loadFontFromAssets(BrosurActivity.this, 5));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backButton) {
            onBackPressed();
        }
    }
}
