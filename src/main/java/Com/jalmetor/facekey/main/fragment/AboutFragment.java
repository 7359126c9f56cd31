package com.jalmetor.facekey.main.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmetor.facekey.R;
import com.jalmetor.facekey.main.AboutActivity;
import com.jalmetor.facekey.main.utils.AppUtil;

/**
 * About page: app name and version, and the privacy policy (local text or web page).
 */
public class AboutFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AboutActivity activity = (AboutActivity) getActivity();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button back = new Button(activity);
        back.setText(R.string.back);
        back.setOnClickListener(v -> activity.finish());
        layout.addView(back);
        ImageView icon = new ImageView(activity);
        icon.setImageResource(R.drawable.icon);
        layout.addView(icon);
        TextView name = new TextView(activity);
        name.setText(getString(R.string.app_name) + " " + AppUtil.getAppVersionName(activity));
        layout.addView(name);
        Button privacy = new Button(activity);
        privacy.setText(R.string.privacy_policy);
        privacy.setOnClickListener(v -> activity.showWebAboutFragment());
        layout.addView(privacy);
        Button web = new Button(activity);
        web.setText(getString(R.string.privacy_policy) + "(网页)");
        web.setOnClickListener(v -> activity.showWebFragment());
        layout.addView(web);
        return layout;
    }
}
