/*
 * Shows a full-screen message dialog whose text comes from str_first_login, with one character
 * range styled as a blue, clickable link without an underline, plus confirm and cancel buttons.
 * BaseDialog2's onCreate calls getLayout, initView and bindListener in that order. A tap on either
 * button notifies the optional listener and then dismisses the dialog.
 */
package com.jalmetor.facekey.main.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.jalmetor.facekey.R;
import com.jalmetor.facekey.main.widget.span.MessageLinkSpan;
import com.jalmetor.facekey.main.widget.span.NoUnderLineSpan;

public class MessageDialog extends BaseDialog2 implements View.OnClickListener {
    private TextView mConfirmView;
    private TextView mCancelView;
    private TextView mContentView;
    /**
     * Optional. When it is null, both buttons only dismiss the dialog.
     */
    private OnDialogClickListener mClickListener;

    public MessageDialog(Context context) {
        super(context, R.style.FullScreenDialog);
    }

    public MessageDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setClickListener(OnDialogClickListener clickListener) {
        this.mClickListener = clickListener;
    }


    @Override
    public int getLayout() {
        return R.layout.dialog_message;
    }

    @Override
    public void initView() {
        mConfirmView = findViewById(R.id.tv_confirm);
        mCancelView = findViewById(R.id.tv_cancel);
        mContentView = findViewById(R.id.tv_content);
        SpannableString spannableString = new SpannableString(getContext().getString(R.string.str_first_login));
        // Characters 14 up to 28 (end exclusive) receive the link, the no-underline span and the
        // color. The string must be at least 28 characters long, or setSpan throws.
        spannableString.setSpan(new MessageLinkSpan(getContext(), 0), 14, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new NoUnderLineSpan(), 14, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Context.getColor(int) requires API 23.
        spannableString.setSpan(new ForegroundColorSpan(getContext().getColor(R.color.blue_start)), 14, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mContentView.setText(spannableString);
        // LinkMovementMethod makes the clickable span react to taps, which it would not do without
        // a movement method.
        mContentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void bindListener() {
        mConfirmView.setOnClickListener(this);
        mCancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (mClickListener != null) {
                    mClickListener.confirm();
                }
                // In both branches the listener runs before the dialog is dismissed.
                dismiss();
                break;
            case R.id.tv_cancel:
                if (mClickListener != null) {
                    mClickListener.cancel();
                }
                dismiss();
                break;
            default:
                break;
        }
    }
}
