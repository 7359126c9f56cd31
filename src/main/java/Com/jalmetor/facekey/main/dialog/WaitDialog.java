package com.jalmetor.facekey.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a line of text; it cannot be cancelled by the user.
 */
public class WaitDialog extends Dialog {
    private final TextView textView;

    public WaitDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setPadding(pad, 0, 0, 0);
        layout.addView(textView);
        setContentView(layout);
        setCancelable(false);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }
}
