/*
 * Work page of the main pager with three grids of shortcuts. init, which the base class runs on
 * first visibility, fills each grid from parallel Const arrays of icons, text resources and URLs.
 * A tapped item opens WebActivity with the URL at the same position. The meeting grid uses
 * MEETING_GRID_VIEW_ICON when the stored HWFACE_MEETING_CHECK_ROLE is 1 and
 * MEETING_GRID_VIEW_ICON_NO for any other value, while its text and URLs stay the same. The page
 * colours bottom bar button 1 when it becomes visible.
 */
package com.jalmetor.facekey.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jalmetor.facekey.R;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;
import com.jalmetor.facekey.main.MainActivity;
import com.jalmetor.facekey.main.WebActivity;
import com.jalmetor.facekey.main.bean.GridViewItemBean;
import com.jalmetor.facekey.main.constant.Const;
import com.jalmetor.facekey.main.widget.GridViewAdapter;

public class WorkFragment extends ViewPagerFragment {
    @Bind(R.id.invest_grid_view)
    GridView investGridView;
    @Bind(R.id.meeting_grid_view)
    GridView meetingGridView;
    @Bind(R.id.other_grid_view)
    GridView otherGridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_work, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        ((MainActivity) getActivity()).coloringButton(1);
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        // Recolours bottom bar button 1 each time the page becomes visible again.
        if(isVisible)
            ((MainActivity) getActivity()).coloringButton(1);
    }

    @Override
    protected void init() {
        initGridView(investGridView, Const.INVEST_GRID_VIEW_ICON, Const.INVEST_GRID_VIEW_TEXT, Const.INVEST_GRID_VIEW_URL);
        int role = HWFaceCommonUtil.shareGetInt("HWFACE_MEETING_CHECK_ROLE");
        if(role == 1) {
            initGridView(meetingGridView, Const.MEETING_GRID_VIEW_ICON, Const.MEETING_GRID_VIEW_TEXT, Const.MEETING_GRID_VIEW_URL);
        } else {
            initGridView(meetingGridView, Const.MEETING_GRID_VIEW_ICON_NO, Const.MEETING_GRID_VIEW_TEXT, Const.MEETING_GRID_VIEW_URL);
        }
        initGridView(otherGridView, Const.OTHER_GRID_VIEW_ICON, Const.OTHER_GRID_VIEW_TEXT, Const.OTHER_GRID_VIEW_URL);
    }

    private void initGridView(GridView gridView, int[] icon, int[] text, String[] url) {
        // The grid size comes from icon.length, and text and url are read at the same index, so
        // both must be at least that long or building or tapping throws
        // ArrayIndexOutOfBoundsException.
        GridViewItemBean[] itemBeans = new GridViewItemBean[icon.length];
        for (int i = 0; i < icon.length; i++) {
            itemBeans[i] = new GridViewItemBean(icon[i], getString(text[i]));
        }

        gridView.setAdapter(new GridViewAdapter(getActivity(), itemBeans));
        gridView.setOnItemClickListener((parent, v, position, id) -> {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            // The lambda captures the url array, so tapping position 2 sends url[2] as the "url"
            // extra.
            intent.putExtra("url", url[position]);
            startActivity(intent);
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
