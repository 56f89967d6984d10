/*
 * Shows a list of entries fetched from a spreadsheet endpoint, filtered by the "title" extra the
 * activity was started with. On first use it downloads the sheet, turns each data row into a
 * Response and stores the list in the GlobalVar singleton. Later opens reuse that stored list
 * without a network call. Both paths apply the same filter: "Semua" keeps every entry, and any
 * other title keeps the entries whose tipe flag equals isTips. ListAdapter binds the filtered
 * entries to rows and opens DetailNewsActivity when a row's read button is tapped.
 */
package com.cyribex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyribex.R;
import com.cyribex.base.BaseActivity;
import com.cyribex.rest.APIClient;
import com.cyribex.rest.APIInterface;
import com.cyribex.rest.Response;
import com.cyribex.util.FontUtils;
import com.cyribex.util.GlobalVar;
import com.cyribex.util.Utility;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class TipsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Spinner container shown only while the sheet request is in flight.
     */
    private LinearLayout progressLayout;
    /**
     * Shared message view for no connection, an empty result ("Tidak ada data") and a failed
     * request ("Tidak dapat diproses").
     */
    private TextView internetText;
    private RecyclerView recyclerView;
    private ListAdapter listAdapter;
    /**
     * True only when the title extra is exactly "Tips"; the filter compares each entry's tipe flag
     * against it.
     */
    private boolean isTips = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.toolbar_tips);

        LinearLayout backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        TextView header = findViewById(R.id.header);
        header.setTypeface(FontUtils.loadFontFromAssets(this, 5));
        // Requires the launching intent to carry extras with a "title" string; onCreate and the
        // callback both read it again without a null check.
        header.setText(getIntent().getExtras().getString("title"));

        progressLayout = findViewById(R.id.progressBar);
        internetText = findViewById(R.id.internetText);

        recyclerView = findViewById(R.id.rvList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        isTips = getIntent().getExtras().getString("title").equals("Tips");
        // A null cache means nothing has been stored yet, so only then is the network used. A
        // stored empty list is non-null, so a sheet that had only its header row is not fetched
        // again and shows "Tidak ada data" directly.
        if (GlobalVar.getInstance().getResponseList() == null) {
            // With no connection the list stays empty and only the message is shown; nothing
            // retries later.
            if (Utility.isNetworkAvailable(this)) {
                getSheet();
            } else {
                internetText.setVisibility(View.VISIBLE);
            }
        } else {
            List<Response> responseList = GlobalVar.getInstance().getResponseList();
            List<Response> newResponseList = new ArrayList<>();
            for (Response item : responseList) {
                // For example, with title "Berita" isTips is false, so only entries whose tipe is
                // false are kept. With "Tips" only tipe-true entries are kept, and with "Semua"
                // none are dropped.
                if (getIntent().getExtras().getString("title").equals("Semua")) {
                    newResponseList.add(item);
                } else {
                    if (item.isTipe() == isTips) {
                        newResponseList.add(item);
                    }
                }
            }

            // Filtering can empty a non-empty cache, so this check is separate from the cache
            // check.
            if (newResponseList.size() == 0) {
                internetText.setText("Tidak ada data");
                internetText.setVisibility(View.VISIBLE);
            } else {
                listAdapter = new ListAdapter(newResponseList);
                recyclerView.setAdapter(listAdapter);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.backButton) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("wantHome", true);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Starts an asynchronous request and returns at once; the UI is finished from the callback,
     * which Retrofit delivers on the main thread.
     */
    private void getSheet() {
        APIInterface apiService = APIClient.getClientSheet(this).create(APIInterface.class);

        progressLayout.setVisibility(View.VISIBLE);
        // Blocks all touches on the window while loading; both callbacks clear the flag so the
        // screen becomes usable again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                , WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // Filled inside the callback. It is empty after a non-200 code or a parse error, which
        // shows "Tidak ada data" rather than the failure message.
        final List<Response> responseList = new ArrayList<>();
        apiService.getResponseSheet().enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response.code() == 200) {
                    try {
                        // The body stream is read once here into a string; a null body throws and
                        // lands in the catch.
                        JSONObject jObject = new JSONObject(response.body().string());
                        JSONArray jArray = jObject.getJSONArray("values");

                        // Row 0 is the header row; newest rows are read first
                        if (jArray.length() > 1) {
                            // With 4 arrays in "values", i runs 3, 2, 1 and stops before 0, giving
                            // three entries. A row with fewer than six cells throws JSONException,
                            // which clears everything gathered so far.
                            for (int i = jArray.length() - 1; i > 0; i--) {
                                JSONArray jArray2 = jArray.getJSONArray(i);
                                responseList.add(new Response(
                                        jArray2.getString(0),
                                        jArray2.getString(1),
                                        jArray2.getString(2),
                                        jArray2.getString(3).equals("Tips"),
                                        jArray2.getString(4),
                                        jArray2.getString(5)
                                ));
                            }
                        }

                        // Stored only after every row parsed, so a failed parse leaves the cache
                        // null and the next open fetches again.
                        GlobalVar.getInstance().setResponseList(responseList);
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseList.clear();
                    }
                }

                progressLayout.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                if (responseList.size() == 0) {
                    internetText.setText("Tidak ada data");
                    internetText.setVisibility(View.VISIBLE);
                } else {
                    // Only reached when parsing finished and the list was stored, so it reads the
                    // same data back from GlobalVar and applies the same title filter used in
                    // onCreate.
                    List<Response> responseList = GlobalVar.getInstance().getResponseList();
                    List<Response> newResponseList = new ArrayList<>();
                    for (Response item : responseList) {
                        if (getIntent().getExtras().getString("title").equals("Semua")) {
                            newResponseList.add(item);
                        } else {
                            if (item.isTipe() == isTips) {
                                newResponseList.add(item);
                            }
                        }
                    }

                    if (newResponseList.size() == 0) {
                        internetText.setText("Tidak ada data");
                        internetText.setVisibility(View.VISIBLE);
                    } else {
                        listAdapter = new ListAdapter(newResponseList);
                        recyclerView.setAdapter(listAdapter);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressLayout.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                call.cancel();
                internetText.setText("Tidak dapat diproses");
                internetText.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Acts as the click listener for both the row views it inflates and each row's read button,
     * and tells them apart by view id.
     */
    class ListAdapter extends RecyclerView.Adapter<ListAdapter.MyViewHolder> implements View.OnClickListener {

        private List<Response> menuList;

        public ListAdapter(List<Response> menuList) {
            this.menuList = menuList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_berita, parent, false);

            // Clicks on the row itself reach onClick but only act when the clicked view's id is
            // readButton.
            v.setOnClickListener(this);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            Response menu = menuList.get(position);

            holder.title.setText(menu.getJudul());
            holder.desc.setText(menu.getIsi());
            holder.date.setText(menu.getTime());

            Glide.with(TipsActivity.this)
                    .load(menu.getUrl().replace("open", "thumbnail"))
                    .centerCrop()
                    .placeholder(R.drawable.umum2)
                    .into(holder.imageBurung);

            // The listener and tag are set on every bind because holders are recycled, and a
            // reused button must point at its current position.
            holder.readButton.setOnClickListener(this);
            // Tag holds the position offset by 2000
            holder.readButton.setTag(position + 2000);
        }

        @Override
        public int getItemCount() {
            return menuList.size();
        }

        public Response getItem(int position) {
            return menuList.get(position);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.readButton) {
                // Undoes the offset set at bind time: position 3 was stored as 2003, and 2003 -
                // 2000 gives index 3 into menuList.
                int pos = (Integer) v.getTag() - 2000;
                Log.i("testpos", "pos " + pos);
                Response response = menuList.get(pos);
                Intent intent = new Intent(TipsActivity.this, DetailNewsActivity.class);
                intent.putExtra("judul", response.getJudul());
                intent.putExtra("text", response.getIsi());
                intent.putExtra("url", response.getUrl().replace("open", "thumbnail"));
                intent.putExtra("date", response.getTime());
                // Request code 1 is used, but no onActivityResult is defined in this class.
                startActivityForResult(intent, 1);
            }
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView title, desc, date;
            private Button readButton;
            private ImageView imageBurung;

            /**
             * Finds the row's views once per holder and sets typefaces here rather than in
             * onBindViewHolder, so recycled rows are not restyled on every bind.
             */
            public MyViewHolder(View v) {
                super(v);

                title = v.findViewById(R.id.title);
                title.setTypeface(FontUtils.loadFontFromAssets(TipsActivity.this, 5));

                desc = v.findViewById(R.id.desc);
                desc.setTypeface(FontUtils.loadFontFromAssets(TipsActivity.this));

                date = v.findViewById(R.id.date);
                date.setTypeface(FontUtils.loadFontFromAssets(TipsActivity.this));

                imageBurung = v.findViewById(R.id.imageBurung);

                readButton = v.findViewById(R.id.readButton);
                readButton.setText("Baca");
                readButton.setTypeface(FontUtils.loadFontFromAssets(TipsActivity.this));
            }

        }


    }
}
