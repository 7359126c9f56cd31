/*
 * Wires a WebAboutFragment's inflated views into its fields. bind looks up the title and body text
 * views by id, failing if either is missing, and gives the back icon a debounced click listener
 * that calls onViewClicked. unbind clears the two field references.
 */
package com.jalmetor.facekey.main.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalmetor.facekey.R;

public class WebAboutFragment$$ViewBinder<T extends WebAboutFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_nodata, "field 'tv_nodata'");
    target.tv_nodata = finder.castView(view, R.id.tv_nodata, "field 'tv_nodata'");
    view = finder.findRequiredView(source, R.id.iv_back_icon, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  /**
   * Only the two fields are nulled here, while the back icon keeps its listener on its own view.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.tv_nodata = null;
  }
}
