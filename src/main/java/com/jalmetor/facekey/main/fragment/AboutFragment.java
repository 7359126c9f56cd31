/*
 * Fills in the About page's title and version line, and forwards its three clicks to the hosting
 * AboutActivity. Views are bound when the view is created and unbound when it is destroyed.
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
import com.jalmetor.facekey.main.AboutActivity;
import com.jalmetor.facekey.main.utils.AppUtil;

/**
 * About page: app name and version, and the privacy policy (local text or web page).
 */
public class AboutFragment extends Fragment {
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_version)
    TextView tvVersion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // Binding must come before the setText calls below, or tvTitle and tvVersion are still
        // null.
        ButterKnife.bind(this, view);
        tvTitle.setText(R.string.list_about_text);
        // The app name and version name are joined by a space; a version name of "1.0.2" shows as
        // "<app name> 1.0.2".
        tvVersion.setText(getString(R.string.app_name) + " " + AppUtil.getAppVersionName(getActivity()));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the view references, so the fields must not be used after this.
        ButterKnife.unbind(this);
    }

    /**
     * Back finishes the host. The two privacy entries switch to the local or the web fragment;
     * both casts need the host to be an AboutActivity.
     */
    @OnClick({R.id.iv_back_icon, R.id.privacy_policy, R.id.privacy_policy_web})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back_icon:
                getActivity().finish();
                break;
            case R.id.privacy_policy:
                ((AboutActivity) getActivity()).showWebAboutFragment();
                break;
            case R.id.privacy_policy_web:
                ((AboutActivity) getActivity()).showWebFragment();
                break;
        }
    }
}
