/*
 * Binds six required views of an inflated home layout onto a HomeFragment and wires the clock
 * area's click to it. bind looks up each view by ID in the source, casts it to the type of the
 * matching package-private field and assigns it. It also attaches a debouncing click listener to
 * clock_bg. unbind nulls the same six fields so the fragment holds no views once they are gone.
 */
package com.jalmetor.facekey.main.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalmetor.facekey.R;

public class HomeFragment$$ViewBinder<T extends com.jalmetor.facekey.main.fragment.HomeFragment> implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source)
    {
        View view;
        view = finder.findRequiredView(source, R.id.date, "field 'date'");
        target.date = finder.castView(view, R.id.date, "field 'date'");
        view = finder.findRequiredView(source, R.id.grid_view, "field 'gridView'");
        target.gridView = finder.castView(view, R.id.grid_view, "field 'gridView'");
        view = finder.findRequiredView(source, R.id.title_bg, "field 'titleBg'");
        target.titleBg = finder.castView(view, R.id.title_bg, "field 'titleBg'");
        view = finder.findRequiredView(source, R.id.location_marker, "field 'locationMarker'");
        target.locationMarker = finder.castView(view, R.id.location_marker, "field 'locationMarker'");
        view = finder.findRequiredView(source, R.id.company_name, "field 'companyName'");
        target.companyName = finder.castView(view, R.id.company_name, "field 'companyName'");
        view = finder.findRequiredView(source, R.id.clock_bg, "field 'clock_bg' and method 'onViewClicked'");
        target.clock_bg = finder.castView(view, R.id.clock_bg, "field 'clock_bg'");
        // The debouncing listener drops clicks that come in quickly after an accepted one, so a
        // double tap starts onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(
            View p0
          ) {
            target.onViewClicked();
          }
        });
    }

    @Override
    public void unbind(T target)
    {
        // Every field that bind set is cleared here, so later code reading these fields must
        // expect null after unbinding.
        target.date = null;
        target.gridView = null;
        target.titleBg = null;
        target.locationMarker = null;
        target.companyName = null;
        target.clock_bg = null;
    }
}
