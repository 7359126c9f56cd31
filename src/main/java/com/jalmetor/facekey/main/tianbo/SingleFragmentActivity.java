/*
 * Base activity that hosts one fragment in R.id.fragmentContainer. Subclasses give the first
 * fragment through createFragment, which onCreate adds only when the container is empty.
 * changeFragment replaces whatever fragment is shown.
 */
package com.jalmetor.facekey.main.tianbo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.jalmetor.facekey.R;

public abstract class SingleFragmentActivity extends FragmentActivity {
    protected abstract Fragment createFragment();

    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutResId());
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.fragmentContainer);
        // After recreation the fragment manager restores the old fragment, so createFragment is
        // not called again; a null from createFragment leaves the container empty.
        if (f == null) {
            f = createFragment();
            if (f != null) {
                fm.beginTransaction().add(R.id.fragmentContainer, f).commit();
            }
        }
    }

    // 呼出和接听切换Fragment
    public void changeFragment(Fragment f, Bundle bundle) {
        // bundle may be null. commit runs later, and it throws if called after the activity has
        // saved its state.
        f.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        trans.replace(R.id.fragmentContainer, f);
        trans.commit();
    }
}
