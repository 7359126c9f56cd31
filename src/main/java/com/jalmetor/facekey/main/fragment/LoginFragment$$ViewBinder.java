/*
 * Binds LoginFragment's views from its inflated layout and releases them again. bind looks up each
 * required view by id and casts it into the matching field. It also attaches debounced click
 * listeners that send both the network-settings and login buttons to the one onViewClicked(View),
 * which tells them apart by id. unbind clears the four view fields.
 */
package com.jalmetor.facekey.main.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalmetor.facekey.R;

public class LoginFragment$$ViewBinder<T extends LoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string is what ButterKnife reports when the id is missing from the layout,
    // so a missing view fails here during bind rather than on first use.
    view = finder.findRequiredView(source, R.id.username_edit_text, "field 'usernameEditText'");
    target.usernameEditText = finder.castView(view, R.id.username_edit_text, "field 'usernameEditText'");
    view = finder.findRequiredView(source, R.id.password_edit_text, "field 'passwordEditText'");
    target.passwordEditText = finder.castView(view, R.id.password_edit_text, "field 'passwordEditText'");
    view = finder.findRequiredView(source, R.id.cb_protocol, "field 'cb_protocol'");
    target.cb_protocol = finder.castView(view, R.id.cb_protocol, "field 'cb_protocol'");
    view = finder.findRequiredView(source, R.id.tv_protocol, "field 'tv_protocol'");
    target.tv_protocol = finder.castView(view, R.id.tv_protocol, "field 'tv_protocol'");
    view = finder.findRequiredView(source, R.id.web_settings, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.login_button, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    // Only the fields are cleared; the click listeners stay on the views, which go away with the
    // layout.
    target.usernameEditText = null;
    target.passwordEditText = null;
    target.cb_protocol = null;
    target.tv_protocol = null;
  }
}
