/*
 * Detail pager over parallel arrays in Constant. The caller's "position" extra selects an index,
 * and the screen shows that entry's image and title and, when its description name is non-empty,
 * the matching HTML page from assets. Next and previous change the shared selectedId by one and
 * call changeDesc, which redraws all three parts and recomputes arrow visibility. The arrows are
 * hidden at the ends, so the index stays within rawImage's range; rawTitle and rawDesc must be at
 * least as long.
 */
package com.cyribex.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyribex.R;
import com.cyribex.base.BaseActivity;
import com.cyribex.util.Constant;
import com.cyribex.util.FontUtils;

public class DetailLaguActivity extends BaseActivity implements View.OnClickListener{

    private ImageView imageBurung;
    private TextView title;
    private WebView webView;
    private LinearLayout next, previous;

    private int selectedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_detail);

        LinearLayout backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        TextView header = findViewById(R.id.header);
        header.setTypeface(FontUtils.loadFontFromAssets(DetailLaguActivity.this, 5));

        Bundle extras = getIntent().getExtras();
        // Requires the intent to carry extras; a missing "position" key yields 0, the first entry.
        selectedId = extras.getInt("position");

        imageBurung = findViewById(R.id.imageBurung);
        imageBurung.setImageDrawable(getResources().getDrawable(Constant.rawImage[selectedId]));

        title = findViewById(R.id.title);
        title.setTypeface(FontUtils.loadFontFromAssets(DetailLaguActivity.this, 5));
        title.setText(Constant.rawTitle[selectedId]);

        next = findViewById(R.id.next);
        next.setOnClickListener(this);
        // With 5 entries, for example, index 4 hides next and index 0 hides previous; an invisible
        // view receives no clicks, which keeps selectedId within 0..4.
        if (selectedId == Constant.rawImage.length-1){
            next.setVisibility(View.INVISIBLE);
        }

        previous = findViewById(R.id.previous);
        previous.setOnClickListener(this);
        if (selectedId == 0){
            previous.setVisibility(View.INVISIBLE);
        }

        webView = findViewById(R.id.webView);
        if (Constant.rawDesc[selectedId].length()>0) {
            webView.loadUrl("file:///android_asset/" + Constant.rawDesc[selectedId] + ".html");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backButton){
            onBackPressed();
        } else if (v.getId() == R.id.next){
            selectedId++;
            changeDesc();
        } else if (v.getId() == R.id.previous){
            selectedId--;
            changeDesc();
        }
    }

    /**
     * Resets every part of the screen rather than only what changed, so it is correct for any move
     * from one index to another.
     */
    private void changeDesc(){
        imageBurung.setImageDrawable(getResources().getDrawable(Constant.rawImage[selectedId]));
        title.setText(Constant.rawTitle[selectedId]);
        // When the new entry has no page, the previous entry's page is cleared.
        if (Constant.rawDesc[selectedId].length()>0) {
            webView.loadUrl("file:///android_asset/" + Constant.rawDesc[selectedId] + ".html");
        } else {
            webView.loadUrl("about:blank");
        }
        // Visibility is set both ways here, unlike in onCreate, because an arrow hidden at an end
        // must reappear once the index moves away from it.
        if (selectedId == 0){
            previous.setVisibility(View.INVISIBLE);
        } else {
            previous.setVisibility(View.VISIBLE);
        }
        if (selectedId == Constant.rawImage.length-1){
            next.setVisibility(View.INVISIBLE);
        } else {
            next.setVisibility(View.VISIBLE);
        }
    }
}
