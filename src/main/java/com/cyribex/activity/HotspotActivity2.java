/*
 * Collects a hotspot name and password, checks them after trimming, and sends them with Retrofit
 * to the device address that HotspotActivity1 stored in GlobalVar. When the response is HTTP 200
 * it turns the phone's Wi-Fi off, saves the pair through PreferenceHelper and opens
 * HotspotActivity3; any other outcome shows a toast and leaves the form open. As in
 * HotspotActivity1, the progress layout's visibility blocks the back key while a request is in
 * flight, and a RESULT_OK from the next screen is passed up with wantHotspot set.
 */
package com.cyribex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.cyribex.R;
import com.cyribex.base.BaseActivity;
import com.cyribex.rest.APIClient;
import com.cyribex.rest.APIInterface;
import com.cyribex.util.FontUtils;
import com.cyribex.util.GlobalVar;
import com.cyribex.util.PreferenceHelper;
import com.thanosfisherman.wifiutils.WifiUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HotspotActivity2 extends BaseActivity implements View.OnClickListener {
    private EditText namaEdit;
    private EditText passEdit;
    private LinearLayout progressLayout;
    /**
     * Created in onCreate and used later inside the asynchronous response callback.
     */
    private PreferenceHelper preferenceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_hotspot2);

        LinearLayout backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        TextView header = findViewById(R.id.header);
        header.setTypeface(FontUtils.loadFontFromAssets(this, 5));
        TextView text = findViewById(R.id.text);
        text.setTypeface(FontUtils.loadFontFromAssets(this));
        TextView text1 = findViewById(R.id.text1);
        text1.setTypeface(FontUtils.loadFontFromAssets(this));
        TextView namaText = findViewById(R.id.namaText);
        namaText.setTypeface(FontUtils.loadFontFromAssets(this));
        TextView passText = findViewById(R.id.passText);
        passText.setTypeface(FontUtils.loadFontFromAssets(this));
        namaEdit = findViewById(R.id.namaEdit);
        namaEdit.setTypeface(FontUtils.loadFontFromAssets(this, 5));
        passEdit = findViewById(R.id.passEdit);
        passEdit.setTypeface(FontUtils.loadFontFromAssets(this, 5));

        Button button = findViewById(R.id.submitButton);
        button.setTypeface(FontUtils.loadFontFromAssets(this, 5));
        button.setOnClickListener(this);

        progressLayout = findViewById(R.id.progressBar);
        preferenceHelper = new PreferenceHelper(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.backButton){
            onBackPressed();
        } else if(v.getId()==R.id.submitButton){
            // Lengths are checked after trim(), as the values are sent. For example, "  abcdef"
            // fails the 8-character rule.
            if(namaEdit.getText().toString().trim().length()<1){
                namaEdit.requestFocus();
                Toast.makeText(this, "Nama hotspot wifi Anda tidak boleh kosong", Toast.LENGTH_SHORT).show();
            } else if(passEdit.getText().toString().trim().length()<8){
                passEdit.requestFocus();
                Toast.makeText(this, "Password hotspot wifi Anda minimal 8 karakter", Toast.LENGTH_SHORT).show();
            } else{
                // The trimmed values are sent, so they match what was validated.
                doWifiSave(namaEdit.getText().toString().trim(), passEdit.getText().toString().trim());
            }
        }
    }

    /**
     * Builds a client for the stored address on every call. Retrofit delivers enqueue callbacks on
     * the Android main thread, which is why the callbacks can change views directly. Touches are
     * blocked until one of the callbacks clears the flag.
     */
    private void doWifiSave(String ssid, String password){
        APIInterface apiService = APIClient.getClient2(GlobalVar.getInstance().getAlamatIp()).create(APIInterface.class);
        progressLayout.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Call<ResponseBody> call = apiService.doWifiSave(ssid, password);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only exactly 200 counts as success; a 204, for example, goes to the failure
                // toast.
                if (response.code()==200){
                    WifiUtils.withContext(getApplicationContext()).disableWifi();
                    progressLayout.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    // The name and password are joined with "==="; "Home" and "secret12" are saved
                    // as "Home===secret12". HotspotRemoteActivity checks whether this saved value
                    // is empty to choose between setup and the remote screen.
                    preferenceHelper.putHotspot(ssid+"==="+password);
                    Intent i=new Intent(HotspotActivity2.this, HotspotActivity3.class);
                    startActivityForResult(i, 1);
                } else{
                    Toast.makeText(HotspotActivity2.this, "Gagal", Toast.LENGTH_LONG).show();
                    progressLayout.setVisibility(View.GONE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }

            // Runs on network errors, such as an unreachable device address; it clears the busy
            // state so the user can submit again.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressLayout.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                Toast.makeText(HotspotActivity2.this, "Gagal terkoneksi", Toast.LENGTH_LONG).show();
                call.cancel();
            }
        });
    }

    /**
     * Passes a RESULT_OK from HotspotActivity3 up to HotspotActivity1 and closes; any other result
     * keeps the form open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1){
            if(resultCode==RESULT_OK){
                Intent intent = new Intent();
                intent.putExtra("wantHotspot", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Same busy check as in HotspotActivity1: back is refused while the request is running.
     */
    @Override
    public void onBackPressed() {
        if(progressLayout.getVisibility()!=View.VISIBLE){
            super.onBackPressed();
        } else {
            Toast.makeText(this, "Sedang memproses data...", Toast.LENGTH_SHORT).show();
        }
    }
}
