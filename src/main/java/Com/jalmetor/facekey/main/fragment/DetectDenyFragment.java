package com.jalmetor.facekey.main.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmetor.facekey.R;

/**
 * Shown instead of the camera when the device is not in the attendance area.
 */
public class DetectDenyFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView message = new TextView(getActivity());
        message.setText(R.string.err_out_of_range);
        message.setTextSize(18);
        layout.addView(message);
        Button back = new Button(getActivity());
        back.setText(R.string.back);
        back.setOnClickListener(v -> getActivity().finish());
        layout.addView(back);
        return layout;
    }
}
