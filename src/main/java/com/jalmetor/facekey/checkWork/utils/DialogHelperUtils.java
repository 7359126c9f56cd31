package com.jalmetor.facekey.checkWork.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalmetor.facekey.R;

public class DialogHelperUtils {
    /**
     * A message with an OK button. cancelText, when not empty, adds a cancel button. On OK, next is
     * started when given, and the host activity finishes when finishOnOk.
     */
    public static void showAlertDialog(final Context ctx, String title, String message, String cancelText, int type,
                                       boolean cancelable, final boolean finishOnOk, final Intent next) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    if (next != null) {
                        ctx.startActivity(next);
                    }
                    if (finishOnOk) {
                        ((Activity) ctx).finish();
                    }
                });
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            builder.setNegativeButton(cancelText, null);
        }
        builder.show();
    }
}
