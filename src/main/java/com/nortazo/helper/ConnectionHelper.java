/*
 * Static Android helpers for three separate jobs: checking connectivity, showing a one-button
 * alert and changing a view's margins. None of them keeps state.
 */
package com.nortazo.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

public class ConnectionHelper {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo gives null, so the null check returns false
        // before isConnected; a network that is still connecting also counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * An alert with an OK button; status picks the info icon, otherwise the warning icon.
     */
    public static void showAlertDialog(Context context, String title, String message, Boolean status) {
        // status is unboxed to pick the icon, and the OK button only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(status ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Sets a view's margins in pixels, where its parent gives it margin layout params.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Views whose parent gives plain LayoutParams are left unchanged.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            // Editing the params object in place does not trigger a layout pass, so this request
            // makes the new margins take effect.
            view.requestLayout();
        }
    }
}
