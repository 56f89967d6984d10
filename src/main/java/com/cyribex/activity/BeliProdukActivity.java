/*
 * Product page that styles its text and turns each button into a navigation: back, two in-app
 * screens, and three buttons that hand a fixed web address to whatever app views links. onCreate
 * registers this activity as the single click listener for every clickable view, and onClick
 * dispatches on the view id. Adding a button therefore needs both a
 * findViewById/setOnClickListener pair here and a matching branch there.
 */
package com.cyribex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyribex.R;
import com.cyribex.base.BaseActivity;
import com.cyribex.util.FontUtils;

public class BeliProdukActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called during onCreate so the fade pair replaces the system's default animation for
        // entering this screen.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.toolbar_produk);

        LinearLayout backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        TextView header = findViewById(R.id.header);
        // Heading-style views (header, title, title2) use the overload taking 5, while the
        // description views use the one-argument overload.
        header.setTypeface(FontUtils.loadFontFromAssets(BeliProdukActivity.this, 5));

        TextView title = findViewById(R.id.title);
        title.setTypeface(FontUtils.loadFontFromAssets(BeliProdukActivity.this, 5));

        TextView desc = findViewById(R.id.desc);
        desc.setTypeface(FontUtils.loadFontFromAssets(BeliProdukActivity.this));

        TextView title2 = findViewById(R.id.title2);
        title2.setTypeface(FontUtils.loadFontFromAssets(BeliProdukActivity.this, 5));

        TextView desc2 = findViewById(R.id.desc2);
        desc2.setTypeface(FontUtils.loadFontFromAssets(BeliProdukActivity.this));

        Button brosurButton = findViewById(R.id.brosurButton);
        brosurButton.setOnClickListener(this);

        Button youtubeButton = findViewById(R.id.youtubeButton);
        youtubeButton.setOnClickListener(this);

        Button tokpedButton = findViewById(R.id.tokpedButton);
        tokpedButton.setOnClickListener(this);

        Button bukalapakButton = findViewById(R.id.bukalapakButton);
        bukalapakButton.setOnClickListener(this);

        Button shopeeButton = findViewById(R.id.shopeeButton);
        shopeeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click from a view whose id matches no branch is ignored.
        if (v.getId() == R.id.backButton) {
            onBackPressed();
        } else if (v.getId() == R.id.brosurButton) {
            Intent intent = new Intent(BeliProdukActivity.this, BrosurActivity.class);
            // Both in-app screens are started with request code 1.
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.youtubeButton) {
            Intent intent = new Intent(BeliProdukActivity.this, YoutubeActivity.class);
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.tokpedButton) {
            // ACTION_VIEW with an https Uri lets the system choose a browser or an app registered
            // for that address; with no handler, startActivity throws ActivityNotFoundException,
            // which is not caught here.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tokopedia.example/example-shop/example-product"));
            startActivity(intent);
        } else if (v.getId() == R.id.bukalapakButton) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://bukalapak.example/p/example-product"));
            startActivity(intent);
        } else if (v.getId() == R.id.shopeeButton) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shopee.example/example-product"));
            startActivity(intent);
        }
    }
}
