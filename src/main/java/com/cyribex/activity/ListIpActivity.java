/*
 * Lists candidate device IPs and lets the user pick one that answers a test command. The list
 * first shows the "ip" strings passed in the launching intent. Refresh scans the ARP table on one
 * background thread, while a second thread waits five seconds and then shows the result on the UI
 * thread. Tapping a row saves that IP and sends a "pause" request. A 200 reply returns RESULT_OK
 * with "wantIp" set; any other reply or a failure clears the saved IP. While a request or scan is
 * running, the progress layout is visible, touches are blocked and back is refused.
 */
package com.cyribex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyribex.R;
import com.cyribex.base.BaseActivity;
import com.cyribex.rest.APIClient;
import com.cyribex.rest.APIInterface;
import com.cyribex.util.FontUtils;
import com.cyribex.util.PreferenceHelper;
import com.cyribex.util.Utility;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListIpActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled by the ARP scan thread and read on the UI thread by konek. It is replaced with a new
     * list on each scan.
     */
    private List<String> ipList;
    private ListAdapter listAdapter;
    private RecyclerView recyclerView;
    /**
     * This is the same list object the adapter holds, so konek refills it in place and notifies
     * the adapter instead of creating a new adapter.
     */
    private List<String> listSort;
    private LinearLayout progressLayout;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_list);

        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.refreshButton).setOnClickListener(this);

        TextView header = findViewById(R.id.header);
        header.setTypeface(FontUtils.loadFontFromAssets(this, 5));
        header.setText("Daftar IP Device");


        Bundle extras = getIntent().getExtras();
        // Expects the launching intent to carry a string list under "ip". It is the list shown
        // until the first refresh.
        listSort = extras.getStringArrayList("ip");


        recyclerView = findViewById(R.id.rvList);
        listAdapter = new ListAdapter(listSort);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(listAdapter);

        progressLayout = findViewById(R.id.progressBar);


    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.backButton) {
            onBackPressed();
        }else if (view.getId() == R.id.refreshButton) {
            getIPDevice();
        }else{
            // Rows register this activity as their click listener, so any other view reaching here
            // is a row. Its layout position is used as the index into the adapter's list.
            int pos = recyclerView.getChildLayoutPosition(view);
            testIp(listAdapter.getItem(pos));
        }

    }

    private void testIp(final String ip){

        final PreferenceHelper preferenceHelper = new PreferenceHelper(this);
        // The IP is stored before the test client is built. Both failure paths reset it to an
        // empty string.
        preferenceHelper.putIp(ip);

        APIInterface apiInterface = APIClient.getClientTest(this).create(APIInterface.class);

        progressLayout.setVisibility(View.VISIBLE);
        // FLAG_NOT_TOUCHABLE blocks input to the window until a callback clears it. Every callback
        // path also hides the progress layout, which lets onBackPressed work again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        Call<ResponseBody> call = apiInterface.getCmd("pause");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressLayout.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // Only status 200 counts as success. Any other status, including other 2xx codes,
                // takes the failure branch.
                if (response.code() == 200){
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("wantIp",true);
                    setResult(RESULT_OK,returnIntent);
                    finish();
                }else{
                    preferenceHelper.putIp("");
                    Utility.showDialog(ListIpActivity.this,"Gagal terhubung dengan KicoMax.2. Silahkan coba lagi dengan IP yang lain atau tekan tombol refresh.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                progressLayout.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                call.cancel();
                preferenceHelper.putIp("");
                Utility.showDialog(ListIpActivity.this,"Gagal terhubung dengan KicoMax.2. Silahkan coba lagi dengan IP yang lain atau tekan tombol refresh.");
            }
        });
    }

    private void getIPDevice(){

        // The scan runs on its own thread and this call returns at once. The delay thread below
        // does not wait for the scan to finish.
        getListOfConnectedDevice();

        progressLayout.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        new Thread() {
            @Override
            public void run() {
                try {
                    // wait() needs the monitor of the object it is called on, hence the
                    // synchronized block on the thread itself. Nothing calls notify, so this acts
                    // as a fixed five-second delay before konek runs.
                    synchronized (this) {
                        wait(5000);

                        // Runnable to access main thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Views may only be touched on the main thread, so konek is posted
                                // there.
                                konek();
                            }
                        });
                    }
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }.start();

    }

    private void konek(){

        progressLayout.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // konek sees whatever reachable addresses the scan has added by the time the delay ends.
        // If there are none, a dialog offers a retry, which calls getIPDevice again, or a close.
        if (ipList.size() == 0){
            AlertDialog.Builder builder =  new AlertDialog.Builder(ListIpActivity.this);
            builder.setMessage("KicoMax.2 tidak terdeteksi.");
            builder.setPositiveButton("Coba lagi", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                    getIPDevice();
                }
            });
            builder.setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.setOnShowListener( new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    Button negaButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    negaButton.setTextColor(getResources().getColor(R.color.darkgray));
                    Button posButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    posButton.setTextColor(getResources().getColor(R.color.darkgray));
                }
            });
            dialog.show();
            
        }else{

            // The contents of the adapter's list are replaced with the scan result, dropping the
            // entries from the intent.
            listSort.clear();
            for (String ip:ipList) {
                listSort.add(ip);
            }
            listAdapter.notifyDataSetChanged();

        }
    }

    public void getListOfConnectedDevice()
    {
        // A CopyOnWriteArrayList lets konek iterate on the UI thread while this thread may still
        // be adding entries.
        ipList = new CopyOnWriteArrayList<>();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader br=null;
                try {
                    br = new BufferedReader(new FileReader("/proc/net/arp"));
                    String line;
                    boolean isFirstLine = true;
                    while ((line = br.readLine()) != null) {
                        // Skip the ARP table header row
                        if(isFirstLine){
                            isFirstLine = false;
                            continue;
                        }

                        // Columns in /proc/net/arp are padded with spaces, so splitting on runs of
                        // spaces gives IP address, HW type, flags and HW address at indexes 0 to
                        // 3. Lines with fewer than four columns are skipped.
                        String[] splitted = line.split(" +");
                        if (splitted != null && splitted.length >= 4) {

                            String deviceIp = splitted[0];
                            String deviceMac = splitted[3];
                            // Each row is probed one after another, and each probe can block for
                            // up to 500 ms. Only addresses that answer are added.
                            if(InetAddress.getByName(splitted[0]).isReachable(500))
                            {
                                Log.d("Device Information", deviceIp + " : "+deviceMac+line);
                                ipList.add(deviceIp);
                            }
                        }
                    }
                }
                catch (Exception e) {
                    // Any exception ends the loop. Addresses already added stay in the list, and
                    // the reader is still closed in finally.
                    e.printStackTrace();
                }
                finally {
                    try {
                        if (br != null) {
                            br.close();
                        }
                    }
                    catch(IOException e){
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    @Override
    public void onBackPressed() {

        // Back is refused while the progress layout is visible, which covers a pending test
        // request and a running refresh delay.
        if (progressLayout.getVisibility() != View.VISIBLE){
            super.onBackPressed();
        }else{
            Toast.makeText(this, "Sedang memproses data...", Toast.LENGTH_SHORT).show();
        }

    }

    class ListAdapter extends RecyclerView.Adapter<ListAdapter.MyViewHolder> {

        private List<String> menuList;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView title;

            public MyViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.title);
                title.setTypeface(FontUtils.loadFontFromAssets(ListIpActivity.this, 5));
            }
        }

        public ListAdapter(List<String> parentMenuList) {
            this.menuList = parentMenuList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_squence, viewGroup, false);

            // Every row uses the activity as its listener; onClick tells rows apart by position.
            itemView.setOnClickListener(ListIpActivity.this);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ListAdapter.MyViewHolder holder, int position) {
            String ip = menuList.get(position);
            String[] sp = ip.split("=====");
            holder.title.setText(sp[0]);
        }

        @Override
        public int getItemCount() {
            return menuList.size();
        }

        /**
         * Returns the full stored entry, not the trimmed title. That full entry is what testIp
         * receives.
         */
        public String getItem(int pos) {
            return menuList.get(pos);
        }

    }
}
