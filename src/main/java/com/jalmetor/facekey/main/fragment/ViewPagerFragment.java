/*
 * Base class for the main pager's pages: onFragmentFirstVisible calls each subclass's init(), and
 * visibility changes do nothing unless a subclass overrides them. A single wait dialog is created
 * lazily and reused. showToast and both failure dialogs dismiss it, so any of them ends a wait.
 * showFailDialogAndReLogin gives DialogHelperUtils an intent for MainActivity with CLEAR_TOP and
 * SINGLE_TOP set.
 */
package com.jalmetor.facekey.main.fragment;

import android.content.Intent;
import android.widget.Toast;

import com.jalmetor.facekey.R;
import com.jalmetor.facekey.checkWork.utils.DialogHelperUtils;
import com.jalmetor.facekey.main.MainActivity;
import com.jalmetor.facekey.main.dialog.WaitDialog;

public abstract class ViewPagerFragment extends BaseFragment {
    private WaitDialog waitDialog;

    @Override
    protected void onFragmentFirstVisible() {
        init();
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
    }

    protected abstract void init();

    protected void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        hideWaitDialog();
    }

    protected void showWaitDialog() {
        // Built once on first use with the please-wait text, then only shown again on later calls.
        if (waitDialog == null) {
            waitDialog = new WaitDialog(getActivity());
            waitDialog.setText(R.string.str_please_wait);
        }
        waitDialog.show();
    }

    protected void hideWaitDialog() {
        // Does nothing if the dialog has never been created.
        if (waitDialog != null)
            waitDialog.dismiss();
    }

    protected void showFailDialog(String message) {
        hideWaitDialog();
        DialogHelperUtils.showAlertDialog(getActivity(), "", message, "", 1, false, false, null);
    }

    protected void showFailDialogAndReLogin(String message) {
        hideWaitDialog();
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        DialogHelperUtils.showAlertDialog(getActivity(), "", message, "", 1, false, false, intent);
    }
}
