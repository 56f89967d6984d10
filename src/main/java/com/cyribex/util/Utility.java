/*
 * Two UI helpers: a check that an active network exists and is connected, and a one-button message
 * dialog whose button is recoloured once the dialog is shown.
 */
package com.cyribex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyribex.R;

public class Utility {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, so the null test
        // comes first. A network that exists but is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * The message with one "Oke" button, coloured like the screens' own dialogs.
     */
    public static void showDialog(final Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton("Oke", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        // The button exists only once the dialog is shown, so its colour is set in the show
        // listener and not right after create().
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.darkgray));
            }
        });
        dialog.show();
    }
}
