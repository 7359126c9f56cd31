package com.jalmetor.facekey.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jalmetor.facekey.main.utils.PermissionsUtil;

/**
 * Calls initView() at the end of onCreate (before the subclass sets its content view), passes
 * clicks on after a debounce to onSingleClick, and hands permission results to PermissionsUtil.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
    private long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    protected abstract void initView();

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime > 500) {
            lastClickTime = now;
            onSingleClick(v);
        }
    }

    protected Activity getActivity() {
        return this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
