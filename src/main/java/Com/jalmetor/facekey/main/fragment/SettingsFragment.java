package com.jalmetor.facekey.main.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmetor.facekey.R;
import com.jalmetor.facekey.main.SettingsActivity;

/**
 * Settings menu: server address and password change.
 */
public class SettingsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SettingsActivity activity = (SettingsActivity) getActivity();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button back = new Button(activity);
        back.setText(R.string.back);
        back.setOnClickListener(v -> activity.finish());
        layout.addView(back);
        TextView title = new TextView(activity);
        title.setText(R.string.list_settings_text);
        title.setTextSize(20);
        layout.addView(title);
        Button ipPort = new Button(activity);
        ipPort.setText(R.string.web_settings);
        ipPort.setOnClickListener(v -> activity.showIpPortEditFragment());
        layout.addView(ipPort);
        Button password = new Button(activity);
        password.setText(R.string.password_edit);
        password.setOnClickListener(v -> activity.showPasswordEditFragment());
        layout.addView(password);
        return layout;
    }
}
