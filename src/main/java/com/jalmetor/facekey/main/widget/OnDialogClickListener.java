/*
 * Two callbacks that a dialog can invoke for cancel and confirm.
 */
package com.jalmetor.facekey.main.widget;

public interface OnDialogClickListener {
    void cancel();

    void confirm();
}
