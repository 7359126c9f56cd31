/*
 * Builds a centered dialog from a fixed layout with a title, content text, OK and cancel buttons,
 * and a divider. The Builder creates the dialog and inflates the layout in its constructor. Text,
 * listener and visibility setters change the views at once, while width and cancelable are stored
 * and applied only when build sets gravity, cancel behavior and the content view.
 */
package com.jalmetor.facekey.main.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmetor.facekey.R;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        /**
         * Created in the constructor, so a Builder holds exactly one dialog, and build returns
         * that same instance on every call.
         */
        private BaseDialog baseDialog;
        private TextView title;
        private TextView content;
        private Button cancelButton;
        private Button okButton;
        private ImageView dividerLine;
        private View view;

        /**
         * Used as the layout width in build. It stays 0 when setWidth is not called.
         */
        private int width;
        /**
         * Defaults to true. It controls back-press cancelling only, because build always turns off
         * cancelling on an outside touch.
         */
        private boolean cancelable;

        public Builder(Context context) {
            baseDialog = new BaseDialog(context, R.style.Theme_AppCompat_Dialog);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so build supplies its own layout params.
            view = inflater.inflate(R.layout.dialog_base, null, false);
            title = view.findViewById(R.id.dialog_title);
            content = view.findViewById(R.id.dialog_content);
            cancelButton = view.findViewById(R.id.dialog_cancel_button);
            okButton = view.findViewById(R.id.dialog_ok_button);
            dividerLine = view.findViewById(R.id.divider_line);
            cancelable = true;
        }

        public Builder setTitle(String text) {
            title.setText(text);
            return this;
        }

        public Builder setContent(String text) {
            content.setText(text);
            return this;
        }

        public Builder setOkButtonListener(View.OnClickListener listener) {
            okButton.setOnClickListener(listener);
            return this;
        }

        public Builder setCancelButtonListener(View.OnClickListener listener) {
            cancelButton.setOnClickListener(listener);
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder hideCancelButton() {
            cancelButton.setVisibility(View.GONE);
            // The divider is hidden together with the cancel button.
            dividerLine.setVisibility(View.GONE);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public BaseDialog build() {
            baseDialog.getWindow().setGravity(Gravity.CENTER);
            baseDialog.setCanceledOnTouchOutside(false);
            baseDialog.setCancelable(cancelable);
            // The width comes from setWidth, and the height wraps the content.
            baseDialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            return baseDialog;
        }
    }
}
