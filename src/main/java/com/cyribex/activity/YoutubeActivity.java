/*
 * Shows the product video page with a fade transition, an asset font on the header, and a back
 * button that calls onBackPressed. The page loads once in onCreate.
 */
package com.cyribex.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyribex.R;
import com.cyribex.base.BaseActivity;
import com.cyribex.util.FontUtils;

/**
 * Shows the product video page in a WebView.
 */
public class YoutubeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_youtube);

        LinearLayout backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        TextView header = findViewById(R.id.header);
        header.setTypeface(FontUtils.loadFontFromAssets(YoutubeActivity.this, 5));

        // No WebViewClient is set here, so this method itself does not decide where links on the
        // page open.
        WebView webView = findViewById(R.id.webView);
        // The video player of the page needs JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://video.example/watch/example-product");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backButton) {
            onBackPressed();
        }
    }
}
