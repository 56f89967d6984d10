/*
 * Shows a single news item whose image address, date, heading and body text all arrive as string
 * extras from the caller. The image is loaded asynchronously into a zoomable PhotoView. The back
 * arrow is the only click handled.
 */
package com.cyribex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.cyribex.R;
import com.cyribex.base.BaseActivity;
import com.cyribex.util.FontUtils;

public class DetailNewsActivity extends BaseActivity implements View.OnClickListener {

    private PhotoView imageBurung;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_detail2);

        LinearLayout backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        TextView header = findViewById(R.id.header);
        header.setTypeface(FontUtils.loadFontFromAssets(DetailNewsActivity.this, 5));

        imageBurung = findViewById(R.id.imageBurung);

        // Glide shows the umum2 drawable until the image is ready, then center-crops it to fill
        // the view.
        Glide.with(DetailNewsActivity.this)
                .load(getIntent().getExtras().getString("url"))
                .centerCrop()
                .placeholder(R.drawable.umum2)
                .into(imageBurung);

        TextView date = findViewById(R.id.date);
        date.setTypeface(FontUtils.loadFontFromAssets(DetailNewsActivity.this));
        // Each getExtras() call requires the launching intent to carry extras; a missing key gives
        // null, which setText shows as empty text.
        date.setText(getIntent().getExtras().getString("date"));

        title = findViewById(R.id.title);
        title.setTypeface(FontUtils.loadFontFromAssets(DetailNewsActivity.this, 5));
        title.setText(getIntent().getExtras().getString("judul"));

        TextView desc = findViewById(R.id.desc);
        desc.setTypeface(FontUtils.loadFontFromAssets(DetailNewsActivity.this));
        desc.setText(getIntent().getExtras().getString("text"));

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backButton) {
            onBackPressed();
        }
    }
}
