/*
 * Fragment that shows a background image read from a file under Const.IMAGE_SAVE_PATH and opens
 * WebActivity from two entries. onCreateView inflates the layout and lets ButterKnife bind
 * avatarBg and the click handler, and onDestroyView unbinds. onResume and onHiddenChanged both
 * reload the image. onViewClicked chooses the path passed to WebActivity by view id.
 */
package com.jalmetor.facekey.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.jalmetor.facekey.R;
import com.jalmetor.facekey.main.WebActivity;
import com.jalmetor.facekey.main.constant.Const;

import java.io.File;

public class InvestFragment extends Fragment {

    ImageView avatarBg;
    /**
     * The path is fixed when the fragment is constructed. Glide reloads this file every time the
     * fragment is shown; its time of change keys Glide's caches, so a file saved anew is read
     * again.
     */
    File file = new File(Const.IMAGE_SAVE_PATH, "bg.jpg");

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the layout_* attributes of the layout's root view are ignored, and the
        // view is not attached to container.
        View view = View.inflate(getContext(), R.layout.fragment_invest, null);
        // Must run before setAvatarBg, which needs avatarBg to be set.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setAvatarBg();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again through show/hide does not call onResume, so this path
        // reloads the image too.
        if (!hidden) {
            setAvatarBg();
        }
    }

    private void setAvatarBg() {
        // If the file does not exist, lastModified returns 0 and the load fails, so R.drawable.bg
        // is shown instead.
        Glide.with(this)
                .load(file)
                .signature(new StringSignature(String.valueOf(file.lastModified())))
                .placeholder(R.drawable.bg)
                .error(R.drawable.bg)
                .into(avatarBg);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    public void onViewClicked(View view) {
        Intent intent = new Intent(getActivity(), WebActivity.class);

        // Both entries start WebActivity through the Activity with request code 1, so the result
        // goes to the Activity's onActivityResult and not to this fragment. Any other id does
        // nothing.
        switch (view.getId()) {
            case R.id.visitor_appointment:
                    intent.putExtra("url", "/surveyedPeople");
                    getActivity().startActivityForResult(intent, 1);
                break;
            case R.id.visitor_record:
                intent.putExtra("url", "/visitorsRecord");
                getActivity().startActivityForResult(intent, 1);
                break;

            default:
                break;
        }
    }
}
