/*
 * Shows the settings menu and forwards its entries to the hosting SettingsActivity, which swaps in
 * the matching editing fragment.
 */
package com.jalmetor.facekey.main.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalmetor.facekey.R;
import com.jalmetor.facekey.main.SettingsActivity;

/**
 * Settings menu: server address and password change.
 */
public class SettingsFragment extends Fragment {
    @Bind(R.id.tv_title)
    TextView tvTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.bind(this, view);
        // The title is set after binding; before bind, tvTitle is null.
        tvTitle.setText(R.string.list_settings_text);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding drops the view references once the view is destroyed.
        ButterKnife.unbind(this);
    }

    /**
     * Back finishes the host. The server entry opens the IP and port editor, and the password
     * entry opens the password editor; both casts need a SettingsActivity host.
     */
    @OnClick({R.id.iv_back_icon, R.id.web_settings, R.id.password_edit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back_icon:
                getActivity().finish();
                break;
            case R.id.web_settings:
                ((SettingsActivity) getActivity()).showIpPortEditFragment();
                break;
            case R.id.password_edit:
                ((SettingsActivity) getActivity()).showPasswordEditFragment();
                break;
        }
    }
}
