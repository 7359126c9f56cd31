/*
 * Shows a password-reset dialog as three screens inside one inflated layout. Step one shows the
 * first section, step two the second and third, and step three the fourth and fifth. The Builder
 * inflates the layout and finds every view in its constructor, setWidth stores the content width,
 * and build attaches the view and starts at step one. Each step replaces the OK button's click
 * listener so the next press moves on, and the last step's OK and the cancel button at any step
 * just dismiss.
 */
package com.jalmetor.facekey.main.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalmetor.facekey.R;

/**
 *      密码dialog
 */

public class PasswordDialog extends Dialog {
    /**
     * The Builder passes the AppCompat dialog theme as themeResId.
     */
    public PasswordDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private View view;
        private PasswordDialog passwordDialog;
        /**
         * Content width in pixels, read only in build; if setWidth is never called it stays 0 and
         * 0 is passed as the layout width.
         */
        private int width;
        private EditText accountEditText;
        private EditText questionEditText;
        private EditText answerEditText;
        private EditText passwordNewEditText;
        private EditText passwordSureEditText;
        private LinearLayout firstLayout;
        private LinearLayout secondLayout;
        private LinearLayout thirdLayout;
        private LinearLayout fourthLayout;
        private LinearLayout fifthLayout;
        private Button cancelButton;
        private Button okButton;

        public Builder(Context context) {
            // The dialog is created before the views, so the cancel listener below can dismiss it.
            passwordDialog = new PasswordDialog(context, R.style.Theme_AppCompat_Dialog);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent; its layout params are supplied later by setContentView in
            // build.
            view = inflater.inflate(R.layout.dialog_password, null, false);
            accountEditText = view.findViewById(R.id.account_edit_text);
            questionEditText = view.findViewById(R.id.question_edit_text);
            answerEditText = view.findViewById(R.id.answer_edit_text);
            passwordNewEditText = view.findViewById(R.id.password_new_edit_text);
            passwordSureEditText = view.findViewById(R.id.password_sure_edit_text);
            firstLayout = view.findViewById(R.id.first_layout);
            secondLayout = view.findViewById(R.id.second_layout);
            thirdLayout = view.findViewById(R.id.third_layout);
            fourthLayout = view.findViewById(R.id.fourth_layout);
            fifthLayout = view.findViewById(R.id.fifth_layout);
            cancelButton = view.findViewById(R.id.dialog_cancel_button);
            okButton = view.findViewById(R.id.dialog_ok_button);
            // Cancel is bound once here and dismisses at any step, unlike OK, which each step
            // rebinds.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passwordDialog.dismiss();
                }
            });
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        /**
         * Every step sets all five sections, so moving between steps never leaves an earlier
         * section showing.
         */
        private void stepOne() {
            firstLayout.setVisibility(View.VISIBLE);
            secondLayout.setVisibility(View.GONE);
            thirdLayout.setVisibility(View.GONE);
            fourthLayout.setVisibility(View.GONE);
            fifthLayout.setVisibility(View.GONE);
            okButton.setText("下一步");
            // A view keeps one click listener, so this replaces whatever handler the OK button had
            // before.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stepTwo();
                }
            });
        }

        /**
         * The second and third sections are shown together on this screen.
         */
        private void stepTwo() {
            firstLayout.setVisibility(View.GONE);
            secondLayout.setVisibility(View.VISIBLE);
            thirdLayout.setVisibility(View.VISIBLE);
            fourthLayout.setVisibility(View.GONE);
            fifthLayout.setVisibility(View.GONE);
            okButton.setText("下一步");
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stepThree();
                }
            });
        }

        /**
         * Final screen: the button label changes to the confirm text and OK only dismisses.
         */
        private void stepThree() {
            firstLayout.setVisibility(View.GONE);
            secondLayout.setVisibility(View.GONE);
            thirdLayout.setVisibility(View.GONE);
            fourthLayout.setVisibility(View.VISIBLE);
            fifthLayout.setVisibility(View.VISIBLE);
            okButton.setText("确认");
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passwordDialog.dismiss();
                }
            });
        }

        public PasswordDialog build() {
            passwordDialog.getWindow().setGravity(Gravity.CENTER);
            // Touches outside the dialog do not close it; the back key still can, since the dialog
            // stays cancelable.
            passwordDialog.setCanceledOnTouchOutside(false);
            // Example: setWidth(600) gives content 600 px wide with height wrapping its children.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            passwordDialog.setContentView(view, layoutParams);
            // Called after setContentView, so every build starts again at step one.
            stepOne();
            return passwordDialog;
        }
    }
}
