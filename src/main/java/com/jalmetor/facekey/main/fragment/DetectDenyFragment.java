/*
 * Inflates the out-of-area layout; its only action is the back icon, which closes the hosting
 * activity.
 */
package com.jalmetor.facekey.main.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalmetor.facekey.R;

/**
 * Shown instead of the camera when the device is not in the attendance area.
 */
public class DetectDenyFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detect_deny, container, false);
        // Nothing is bound to fields here; binding only wires the @OnClick back handler.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding stops the click handler once the view is gone.
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.iv_back_icon)
    public void onViewClicked() {
        getActivity().finish();
    }
}
