/*
 * Butter Knife binder for UserProtocolActivity. bind looks up the title text and the web view by
 * id and stores them in the activity's fields, and it makes the back icon call onViewClicked.
 * unbind clears the two fields, leaving the click listener on the view.
 */
package com.jalmetor.facekey.main;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalmetor.facekey.R;

// Generated code from Butter Knife. Do not modify!
public class UserProtocolActivity$$ViewBinder<T extends UserProtocolActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.webview, "field 'webView'");
    target.webView = finder.castView(view, R.id.webview, "field 'webView'");
    view = finder.findRequiredView(source, R.id.iv_back_icon, "method 'onViewClicked'");
    // The debouncing listener ignores repeated taps in quick succession, so a burst of taps calls
    // finish through onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.tvTitle = null;
    target.webView = null;
  }
}
