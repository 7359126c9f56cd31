/*
 * Shows a two-button alert that back presses and outside touches cannot dismiss, so the user must
 * choose. The negative button calls deny and the positive button calls agree.
 */
package com.jalmetor.facekey.main.utils;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtil {
    public interface DialogListener {
        void agree();

        void deny();
    }

    public static void showDialog(Context context, String title, String msg, String denyText, String agreeText,
                                  DialogListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(denyText, (d, w) -> listener.deny())
                .setPositiveButton(agreeText, (d, w) -> listener.agree())
                .show();
    }
}
