/*
 * Contact screen offering two support channels, each reachable by chat and by email, both
 * pre-filled with the same four-line form template. onClick dispatches on the view id. The chat
 * branches build a send link for a fixed phone number and target the WhatsApp app package. The
 * email branches open a mailto address with subject and body extras. Both the back arrow and the
 * system back key go through onBackPressed, which reports RESULT_OK with a wantHome flag to the
 * caller.
 */
package com.cyribex.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyribex.R;
import com.cyribex.base.BaseActivity;
import com.cyribex.util.FontUtils;

import java.net.URLEncoder;

public class CallActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.toolbar_call);

        LinearLayout backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        TextView header = findViewById(R.id.header);
        header.setTypeface(FontUtils.loadFontFromAssets(CallActivity.this, 5));

        TextView text1 = findViewById(R.id.text1);
        text1.setTypeface(FontUtils.loadFontFromAssets(CallActivity.this));

        TextView text2 = findViewById(R.id.text2);
        text2.setTypeface(FontUtils.loadFontFromAssets(CallActivity.this, 5));

        TextView text3 = findViewById(R.id.text3);
        text3.setTypeface(FontUtils.loadFontFromAssets(CallActivity.this, 5));

        LinearLayout waLayout = findViewById(R.id.waLayout);
        waLayout.setOnClickListener(this);

        LinearLayout emailLayout = findViewById(R.id.emailLayout);
        emailLayout.setOnClickListener(this);

        // The second pair of layouts repeats the first pair's behaviour with a different phone
        // number and email address.
        LinearLayout waLayout2 = findViewById(R.id.waLayout2);
        waLayout2.setOnClickListener(this);

        LinearLayout emailLayout2 = findViewById(R.id.emailLayout2);
        emailLayout2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backButton) {
            onBackPressed();
        } else if (v.getId() == R.id.waLayout) {
            Log.i("wa","waLayout");
            PackageManager packageManager = getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);

            try {
                String text = "Nama:\nAlamat:\nNo. Hp:\nKendala:\n";
                // The template is URL-encoded as UTF-8 before being appended as the text query
                // parameter; for example "No. Hp:\n" becomes "No.+Hp%3A%0A", so the line breaks
                // survive inside the link.
                String url = "https://api.whatsapp.com/send?phone=620000000001&text=" + URLEncoder.encode(text, "UTF-8");
                // Restricting the intent to one package means the link never falls back to a
                // browser; resolveActivity then returns null when that app is not installed, and
                // the tap does nothing, with no toast.
                i.setPackage("com.whatsapp");
                i.setData(Uri.parse(url));
                if (i.resolveActivity(packageManager) != null) {
                    startActivity(i);
                }
            } catch (Exception e){
                e.printStackTrace();
                Toast.makeText(CallActivity.this, "Gagal", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.emailLayout) {
            Log.i("email","emailLayout");
            // Viewing a mailto Uri asks a mail app to compose a message to that address, with the
            // subject and body passed as extras.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:support1@mail.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT, "KICO");
            intent.putExtra(Intent.EXTRA_TEXT, "Nama:\nAlamat:\nNo. Hp:\nKendala:\n");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(CallActivity.this, "Gagal", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.waLayout2) {
            Log.i("wa","waLayout");
            PackageManager packageManager = getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);

            try {
                String text = "Nama:\nAlamat:\nNo. Hp:\nKendala:\n";
                String url = "https://api.whatsapp.com/send?phone=620000000002&text=" + URLEncoder.encode(text, "UTF-8");
                i.setPackage("com.whatsapp");
                i.setData(Uri.parse(url));
                if (i.resolveActivity(packageManager) != null) {
                    startActivity(i);
                }
            } catch (Exception e){
                e.printStackTrace();
                Toast.makeText(CallActivity.this, "Gagal", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.emailLayout2) {
            Log.i("email","emailLayout");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:support2@mail.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT, "KICO");
            intent.putExtra(Intent.EXTRA_TEXT, "Nama:\nAlamat:\nNo. Hp:\nKendala:\n");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(CallActivity.this, "Gagal", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Both the back arrow and the system back key come here, so a caller that started this
        // screen for a result always receives wantHome set to true.
        Intent data = new Intent();
        data.putExtra("wantHome", true);
        setResult(RESULT_OK, data);
        finish();
        // Called after finish so the fade replaces the default closing animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
