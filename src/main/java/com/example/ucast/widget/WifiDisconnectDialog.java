/*
 * A cached alert telling the user that Wi-Fi is disconnected. Confirm opens the system Wi-Fi
 * settings, and Cancel only dismisses. getInstance keeps one dialog per context and replaces it
 * when a different context is passed. show displays it only when it is not already on screen, so
 * repeated calls on one instance do not open a second copy.
 */
package com.example.ucast.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/*
* 弹出提示用户，你没有连接网络
* */
public class WifiDisconnectDialog {
    private static WifiDisconnectDialog sSpareInstance;
    private static WifiDisconnectDialog sInstance;

    /**
     * The dialog is kept for the context it was made with; a call with another context (a new
     * Activity) makes a new one for it.
     */
    public static synchronized WifiDisconnectDialog getInstance(Context context) {
        if (sInstance == null || sInstance.context != context) {
            sInstance = new WifiDisconnectDialog(context, null);
        }
        return sInstance;
    }

    private Context context;
    private AlertDialog dialog;

    /**
     * The context must be an Activity, because Confirm casts it to start the settings screen for a
     * result with request code 546.
     */
    public WifiDisconnectDialog(final Context context, String title) {
        this.context  = context;

        dialog = new AlertDialog.Builder(this.context).create();
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.setTitle("Warning");
        dialog.setMessage("Wi-Fi Has been disconnected");
        // Not cancelable, so the back key and outside taps leave it open; only the two buttons
        // close it.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Confirm",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((Activity) context).startActivityForResult(
                                new Intent(Settings.ACTION_WIFI_SETTINGS), 546);
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
