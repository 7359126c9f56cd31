/*
 * Full-screen settings screen that shows one of three fragments at a time in R.id.content: the
 * settings list, the IP/port editor and the password editor. Each show method hides the fragments
 * that already exist. It then adds its own fragment under a fixed tag the first time, or just
 * shows it after that, so each fragment is created once and kept. Back from the password editor
 * returns to the list, back from the IP/port editor goes to that fragment's back method, and
 * otherwise the activity closes.
 */
package com.jalmetor.facekey.main;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.jalmetor.facekey.R;
import com.jalmetor.facekey.main.fragment.IpPortEditFragment;
import com.jalmetor.facekey.main.fragment.PasswordEditFragment;
import com.jalmetor.facekey.main.fragment.SettingsFragment;
import com.jalmetor.facekey.main.utils.AndroidWorkAround;

public class SettingsActivity extends Activity {

    FragmentManager mFragmentManager;
    SettingsFragment settingsFragment;
    IpPortEditFragment ipPortEditFragment;
    PasswordEditFragment passwordEditFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mFragmentManager = getFragmentManager();
        // After a recreation the fragment manager has restored the earlier fragments; the fields
        // take them up again so that hiding reaches them.
        settingsFragment = (SettingsFragment) mFragmentManager.findFragmentByTag("settings");
        ipPortEditFragment = (IpPortEditFragment) mFragmentManager.findFragmentByTag("ipPortEdit");
        passwordEditFragment = (PasswordEditFragment) mFragmentManager.findFragmentByTag("passwordEdit");
        // On a fresh start this adds the settings list. After a recreation it shows the restored
        // list and keeps any other restored fragment hidden.
        showSettingsFragment();
    }

    /**
     * Hiding and adding or showing happen in one transaction, so only one fragment is visible once
     * it commits. The other two show methods follow the same pattern with their own tags.
     */
    public  void showSettingsFragment(){
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        hideFragments(transaction);
        if (settingsFragment == null){
            settingsFragment = new SettingsFragment();
            transaction.add(R.id.content, settingsFragment, "settings");
        }else{
            transaction.show(settingsFragment);
        }
        transaction.commit();
    }

    public void showIpPortEditFragment() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        hideFragments(transaction);
        if (ipPortEditFragment == null) {
            ipPortEditFragment = new IpPortEditFragment();
            transaction.add(R.id.content, ipPortEditFragment, "ipPortEdit");
        } else {
            transaction.show(ipPortEditFragment);
        }
        transaction.commit();
    }

    public void showPasswordEditFragment() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        hideFragments(transaction);
        if (passwordEditFragment == null) {
            passwordEditFragment = new PasswordEditFragment();
            transaction.add(R.id.content, passwordEditFragment, "passwordEdit");
        } else {
            transaction.show(passwordEditFragment);
        }
        transaction.commit();
    }

    /**
     * Only fragments that were already created can be hidden. A null field means that page has
     * never been shown.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (settingsFragment != null) {
            transaction.hide(settingsFragment);
        }
        if (ipPortEditFragment != null) {
            transaction.hide(ipPortEditFragment);
        }
        if (passwordEditFragment != null) {
            transaction.hide(passwordEditFragment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout adjustment is applied on every resume, and only on devices reported to have a
        // navigation bar.
        if(AndroidWorkAround.checkDeviceHasNavigationBar(this)){
            AndroidWorkAround.assistActivity(findViewById(android.R.id.content));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is routed through onBackPressed so the per-fragment handling below
        // also applies to it, and the key event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // isVisible is false for hidden fragments, so only the page currently on screen decides
        // where back goes.
        if(ipPortEditFragment != null&&ipPortEditFragment.isVisible()){
            ipPortEditFragment.back();
        }else if(passwordEditFragment != null&&passwordEditFragment.isVisible()){
            showSettingsFragment();
        }else{
            super.onBackPressed();
        }
    }
}
