/*
 * Offers to install a downloaded APK through a non-cancelable dialog, keeping at most one such
 * dialog in a static field. The static launcher dismisses the previous dialog and then builds and
 * shows a new one. The constructor creates the AlertDialog, sets its fixed texts and wires both
 * buttons. Confirm starts the system package installer with a file URI below Android N, and from N
 * on with a FileProvider content URI plus a read grant.
 */
package com.zenroza.tinkerlib.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class UpgradeDialog {
    private final Context mContext;
    private final File mApkFile;
    private final String mDescription;
    private final AlertDialog mDialog;

    /**
     * Holds the latest dialog; each launch replaces it, so only the newest one can be dismissed
     * later.
     */
    private static UpgradeDialog sUpgradeDialog;

    public static void launchUpgradeDialog(Context context, String msg, File apkFile) {
        // The old dialog is dismissed before the reference is overwritten; otherwise it would stay
        // on screen with nothing able to reach it.
        if (sUpgradeDialog != null) {
            sUpgradeDialog.stop();
        }

        sUpgradeDialog = new UpgradeDialog(context, msg, apkFile);
        sUpgradeDialog.launch();
        sUpgradeDialog.mDialog.show();
    }

    public UpgradeDialog(Context context, String description, File apkFile) {
        mContext = context;
        mDescription = description;
        mApkFile = apkFile;
        // create() does not show the dialog, so the texts and buttons set below are in place
        // before the first show.
        mDialog = new AlertDialog.Builder(mContext).create();
        initDialog();
        initAction();
    }

    private void initDialog() {
        mDialog.setIcon(android.R.drawable.ic_dialog_info);
        mDialog.setTitle("Upgrade");
        mDialog.setMessage("The application has a new version, please upgrade.");
        // Back presses and outside taps are ignored, so only Confirm or Cancel can close the
        // dialog.
        mDialog.setCancelable(false);
    }

    private void initAction() {
        mDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // getUriForFile only works for an authority and path declared for a
                    // FileProvider; otherwise it throws IllegalArgumentException.
                    Uri uri = FileProvider.getUriForFile(mContext, "com.example.ucast.fileprovider", mApkFile);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    mContext.startActivity(intent);
                }
            }
        });

        mDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    private void launch() {
        // Showing an already visible dialog is skipped, so repeated calls do nothing.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void stop() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
