/*
 * Fills the result page from state held by the hosting FaceDetectActivity: the captured photo and
 * time from the activity instance, and the address from a static field. The back icon closes the
 * host, and the map button asks the host to switch to its map fragment.
 */
package com.jalmetor.facekey.main.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalmetor.facekey.R;
import com.jalmetor.facekey.main.FaceDetectActivity;
import com.jalmetor.facekey.main.utils.ImageUtil;

/**
 * Attendance result: the captured face, the time and the place, with the way to the map.
 */
public class DetectResultFragment extends Fragment {
    @Bind(R.id.image_view)
    ImageView photo;
    @Bind(R.id.date)
    TextView time;
    @Bind(R.id.tv_content)
    TextView address;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be a FaceDetectActivity, and its mPhoto and time must
        // already be set when this view is created.
        FaceDetectActivity activity = (FaceDetectActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_detect_result, container, false);
        ButterKnife.bind(this, view);
        // The host keeps the photo as a string, which ImageUtil turns back into a Bitmap for
        // display.
        photo.setImageBitmap(ImageUtil.stringToBitmap(activity.mPhoto));
        time.setText(activity.time);
        // addressName is static, so it shows whatever address the last writer left, not a value
        // tied to this activity instance.
        address.setText(FaceDetectActivity.addressName);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Both cases cast or use the host, so this fragment works only inside FaceDetectActivity.
     */
    @OnClick({R.id.iv_back_icon, R.id.map_button})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back_icon:
                getActivity().finish();
                break;
            case R.id.map_button:
                ((FaceDetectActivity) getActivity()).showMapFragment();
                break;
        }
    }
}
