/*
 * Hosts three full-screen panels in one container and switches among them so that only the
 * requested one stays visible. Each show method opens a transaction, hides every panel already
 * created, then either adds the requested one under its tag on first use or shows the existing
 * instance, and commits. Panels are created lazily, so their fields stay null until first
 * requested. onCreate must set up the fragment manager and look up tagged fragments before the
 * first show call.
 */
package com.jalmetor.facekey.main;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.WindowManager;

import com.jalmetor.facekey.R;
import com.jalmetor.facekey.main.fragment.AboutFragment;
import com.jalmetor.facekey.main.fragment.WebAboutFragment;
import com.jalmetor.facekey.main.fragment.WebFragment;
import com.jalmetor.facekey.main.utils.AndroidWorkAround;

public class AboutActivity extends Activity {

    /**
     * Shared by every show method and set only in onCreate, so no show method may run before it.
     */
    FragmentManager mFragmentManager;
    AboutFragment aboutFragment;
    WebFragment webFragment;
    WebAboutFragment webAboutFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mFragmentManager = getFragmentManager();
        // After a recreation the fragment manager has restored the earlier fragments; the fields
        // take them up again so that hiding reaches them.
        aboutFragment = (AboutFragment) mFragmentManager.findFragmentByTag("about");
        webFragment = (WebFragment) mFragmentManager.findFragmentByTag("web");
        webAboutFragment = (WebAboutFragment) mFragmentManager.findFragmentByTag("webAbout");
        showAboutFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout adjustment is applied only on devices reported to have a navigation bar, and
        // again on every resume.
        if(AndroidWorkAround.checkDeviceHasNavigationBar(this)){
            AndroidWorkAround.assistActivity(findViewById(android.R.id.content));
        }
    }

    public void showAboutFragment() {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        hideFragments(ft);
        // The tag given on add must match the one looked up in onCreate; otherwise a recreated
        // activity would add a second copy over the restored fragment.
        if (null == aboutFragment) {
            aboutFragment = new AboutFragment();
            ft.add(R.id.content, aboutFragment, "about");
        } else {
            ft.show(aboutFragment);
        }
        ft.commit();
    }

    public void showWebFragment() {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        hideFragments(ft);
        if (null == webFragment) {
            webFragment = new WebFragment();
            ft.add(R.id.content, webFragment, "web");
        } else {
            ft.show(webFragment);
        }
        ft.commit();
    }

    public void showWebAboutFragment() {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        hideFragments(ft);
        if (null == webAboutFragment) {
            webAboutFragment = new WebAboutFragment();
            ft.add(R.id.content, webAboutFragment, "webAbout");
        } else {
            ft.show(webAboutFragment);
        }
        ft.commit();
    }

    /**
     * Skips panels not yet created; hiding the panel about to be shown does no harm because its
     * show is queued after the hide in the same transaction.
     */
    private void hideFragments(FragmentTransaction ft) {
        if (null != aboutFragment) {
            ft.hide(aboutFragment);
        }
        if (null != webFragment) {
            ft.hide(webFragment);
        }
        if (null != webAboutFragment) {
            ft.hide(webAboutFragment);
        }
    }
}
