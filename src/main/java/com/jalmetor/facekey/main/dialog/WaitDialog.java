package com.jalmetor.facekey.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.jalmetor.facekey.R;

/**
 * A spinner with a line of text; it cannot be cancelled by the user.
 */
public class WaitDialog extends Dialog {
    private final TextView textView;

    public WaitDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wait);
        textView = findViewById(R.id.tv_content);
        setCancelable(false);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }
}
