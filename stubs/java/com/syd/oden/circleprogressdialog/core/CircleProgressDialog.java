// Stands in for CircleProgressDialog (com.syd.oden.circleprogressdialog, not on Maven Central): a dialog
// with a spinning ProgressBar and a line of text.
package com.syd.oden.circleprogressdialog.core;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CircleProgressDialog extends Dialog {
    private final TextView text;

    public CircleProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        text = new TextView(context);
        layout.addView(text);
        setContentView(layout);
    }

    public void showDialog() {
        show();
    }

    public void changeText(String s) {
        text.setText(s);
    }

    public void changeTextColor(int color) {
        text.setTextColor(color);
    }
}
