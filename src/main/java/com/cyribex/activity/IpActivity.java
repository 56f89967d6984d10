/*
 * Lets the user view and change the stored device IP address. onCreate applies fonts, creates a
 * PreferenceHelper and fills the field with the saved IP. onClick handles back and submit: submit
 * trims the entry, rejects it if it is empty or fails validateIp, and otherwise saves it and shows
 * a confirmation dialog whose button returns to the previous screen.
 */
package com.cyribex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyribex.R;
import com.cyribex.base.BaseActivity;
import com.cyribex.util.FontUtils;
import com.cyribex.util.PreferenceHelper;

public class IpActivity extends BaseActivity implements View.OnClickListener{

    private EditText ipEdit;
    private PreferenceHelper preferenceHelper;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_ip);

        findViewById(R.id.backButton).setOnClickListener(this);

        // The index-5 typeface is shared by the header, submit button and edit field, while ipText
        // uses the overload without an index.
        Typeface tf = FontUtils.loadFontFromAssets(this, 5);

        TextView header = findViewById(R.id.header);
        header.setTypeface(tf);
        TextView ipText = findViewById(R.id.ipText);
        ipText.setTypeface(FontUtils.loadFontFromAssets(this));

        Button button = findViewById(R.id.submitButton);
        button.setTypeface(tf);
        button.setOnClickListener(this);

        preferenceHelper = new PreferenceHelper(this);

        ipEdit = findViewById(R.id.ipEdit);
        ipEdit.setTypeface(tf);
        // The field starts with the saved value, so editing begins from the address currently in
        // use.
        ipEdit.setText(preferenceHelper.getIp());

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.backButton) {
            onBackPressed();
        }else if (view.getId() == R.id.submitButton) {
            // The emptiness check runs on trimmed text before validation, so a whitespace-only
            // entry gets the empty-field toast and not the invalid one. Both failure branches
            // return focus to the field.
            if (ipEdit.getText().toString().trim().length() < 1){
                ipEdit.requestFocus();
                Toast.makeText(this, "Ip tidak boleh kosong", Toast.LENGTH_SHORT).show();
            }else if (!validateIp(ipEdit.getText().toString().trim())){
                ipEdit.requestFocus();
                Toast.makeText(this, "Ip tidak valid", Toast.LENGTH_SHORT).show();
            }else {
                // The value is saved before the dialog appears, so it stays stored even if the
                // dialog is dismissed without pressing its button.
                preferenceHelper.putIp(ipEdit.getText().toString().trim());
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Alamat IP berhasil diubah.");
                builder.setNeutralButton("Oke",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                        // Pressing the dialog's button also leaves this screen.
                        onBackPressed();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.setOnShowListener( new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        // AlertDialog creates its buttons only when it is shown, so the colour is
                        // set in the show listener, where getButton can return the button.
                        Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                        neutralButton.setTextColor(getResources().getColor(R.color.darkgray));
                    }
                });
                dialog.show();
            }
        }

    }

    // Accepts four dot-separated numbers from 0 to 255, with or without a port
    boolean validateIp(String ip){
        return ip.matches(Patterns.IP_ADDRESS.pattern() + "(:[0-9]+)?");
    }
}
