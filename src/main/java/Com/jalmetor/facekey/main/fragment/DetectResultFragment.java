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
import com.jalmetor.facekey.main.FaceDetectActivity;
import com.jalmetor.facekey.main.utils.ImageUtil;

/**
 * Attendance result: the captured face, the time and the place, with the way to the map.
 */
public class DetectResultFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FaceDetectActivity activity = (FaceDetectActivity) getActivity();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView title = new TextView(activity);
        title.setText("考勤成功");
        title.setTextSize(22);
        layout.addView(title);
        ImageView photo = new ImageView(activity);
        photo.setImageBitmap(ImageUtil.stringToBitmap(activity.mPhoto));
        layout.addView(photo, new LinearLayout.LayoutParams(400, 400));
        TextView time = new TextView(activity);
        time.setText(activity.time);
        layout.addView(time);
        TextView address = new TextView(activity);
        address.setText(FaceDetectActivity.addressName);
        layout.addView(address);
        Button map = new Button(activity);
        map.setText("查看地图");
        map.setOnClickListener(v -> activity.showMapFragment());
        layout.addView(map);
        Button back = new Button(activity);
        back.setText(R.string.back);
        back.setOnClickListener(v -> activity.finish());
        layout.addView(back);
        return layout;
    }
}
