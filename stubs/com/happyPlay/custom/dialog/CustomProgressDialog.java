// Stand-in for the game's SDK framework's progress dialog, which can't be had here.
// One progress dialog at a time, shown with a message and stopped.
package com.happyPlay.custom.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgressDialog {
    private static ProgressDialog dialog;

    public static void showLoading(Context context, String message, boolean cancelable) {
        stopLoading();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void stopLoading() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
