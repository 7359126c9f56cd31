/*
 * Shows the map bitmap that FaceDetectActivity keeps in its static mapPic field, or an error image
 * when that field is null. Tapping the image returns to the detection result screen.
 */
package com.jalmetor.facekey.main.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalmetor.facekey.R;
import com.jalmetor.facekey.main.FaceDetectActivity;

public class MapFragment extends Fragment {

    @Bind(R.id.map)
    ImageView map;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read again on every onStart, so a bitmap set while the fragment was stopped appears on
        // return.
        init(FaceDetectActivity.mapPic);
    }

    /**
     * Needs the view to be bound first, because map is null before onCreateView.
     */
    public void init(Bitmap mapPic) {
        if(null != mapPic){
            map.setImageBitmap(mapPic);
        }else {
            map.setImageResource(R.mipmap.loc_error);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.map)
    public void onViewClicked() {
        ((FaceDetectActivity) getActivity()).showDetectResultFragment();
    }
}
