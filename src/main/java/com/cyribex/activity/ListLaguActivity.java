/*
 * Shows a list of Constant's birds, each row with an image and a title, scrolled to and
 * highlighted at the index passed in "position". A tap on a row finishes the screen with RESULT_OK
 * and the row's index. The activity is the click listener for both the back button and every row,
 * and onClick tells them apart by view id. Rows carry their position as a tag offset by 1000.
 */
package com.cyribex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyribex.R;
import com.cyribex.base.BaseActivity;
import com.cyribex.util.Constant;
import com.cyribex.util.FontUtils;

/**
 * Lists the birds of Constant with the one at the "position" extra marked. A tapped bird goes
 * back as RESULT_OK with "wantBurung" and its index in "burung".
 */
public class ListLaguActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index of the highlighted row, read once from the intent and compared in each
     * onBindViewHolder.
     */
    private int selectedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_list_lagu);

        LinearLayout backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        TextView header = findViewById(R.id.header);
        header.setTypeface(FontUtils.loadFontFromAssets(ListLaguActivity.this, 5));

        // The caller must pass extras. With none, getExtras() returns null and this line throws. A
        // missing "position" key gives 0, which highlights the first bird.
        selectedId = getIntent().getExtras().getInt("position");

        RecyclerView recyclerView = findViewById(R.id.rvList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new LaguAdapter());
        // Scrolls so that the highlighted bird is visible when the screen opens.
        recyclerView.scrollToPosition(selectedId);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backButton) {
            onBackPressed();
        } else {
            // The row's tag holds its position offset by 1000.
            Intent intent = new Intent();
            intent.putExtra("wantBurung", true);
            // For example, a row tagged 1003 returns burung = 3.
            intent.putExtra("burung", (Integer) v.getTag() - 1000);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    class LaguAdapter extends RecyclerView.Adapter<LaguAdapter.MyViewHolder> {

        class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;
            private TextView title;

            MyViewHolder(View view) {
                super(view);
                image = view.findViewById(R.id.imageBurung);
                title = view.findViewById(R.id.title);
                title.setTypeface(FontUtils.loadFontFromAssets(ListLaguActivity.this));
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_lagu, parent, false);
            // Every row shares the activity's listener. onClick sends any id other than backButton
            // down the row path.
            itemView.setOnClickListener(ListLaguActivity.this);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.image.setImageResource(Constant.rawImage[position]);
            holder.title.setText(Constant.rawTitle[position]);
            // The bird now on the player is drawn highlighted, like the current drawer row.
            if (position == selectedId) {
                // Both branches set the background and text color because holders are reused.
                // Without the else branch, a recycled row could keep the highlight of an earlier
                // position.
                holder.itemView.setBackground(getResources().getDrawable(R.drawable.bg_menu));
                holder.title.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.itemView.setBackground(null);
                holder.title.setTextColor(getResources().getColor(R.color.darkgray));
            }
            holder.itemView.setTag(1000 + position);
        }

        @Override
        public int getItemCount() {
            // The count comes from rawImage, so rawTitle needs at least as many entries, or
            // binding a row throws.
            return Constant.rawImage.length;
        }
    }
}
