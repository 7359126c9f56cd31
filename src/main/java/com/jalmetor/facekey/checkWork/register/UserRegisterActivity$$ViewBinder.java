/*
 * Binds the register activity's views and click handlers for ButterKnife. bind looks up each
 * required view by id in the source and casts it into the matching field of the target. The two
 * capture panels, the commit button and the back icon each get a debouncing listener that forwards
 * the click to target.onViewClicked, which tells them apart by view id. unbind clears the same
 * eight fields, so the activity stops holding those views.
 */
package com.jalmetor.facekey.checkWork.register;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalmetor.facekey.R;

public class UserRegisterActivity$$ViewBinder<T extends com.jalmetor.facekey.checkWork.register.UserRegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The text passed with each lookup names the field or method, so that the finder's error can
    // say which binding failed when the id is absent or of the wrong type.
    view = (View) finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = (View) finder.findRequiredView(source, R.id.iv_pic01, "field 'iv_pic01'");
    target.iv_pic01 = (ImageView) finder.castView(view, R.id.iv_pic01, "field 'iv_pic01'");
    view = (View) finder.findRequiredView(source, R.id.collect_face_standard, "field 'collectFaceStandard'");
    target.collectFaceStandard = (TextView) finder.castView(view, R.id.collect_face_standard, "field 'collectFaceStandard'");
    // This view is both stored in a field and wired to a handler, so the lookup description names
    // both.
    view = (View) finder.findRequiredView(source, R.id.rlt_no_mask, "field 'rltNoMask' and method 'onViewClicked'");
    target.rltNoMask = (RelativeLayout) finder.castView(view, R.id.rlt_no_mask, "field 'rltNoMask'");
    // Every listener calls the same onViewClicked, which switches on v.getId(). A new click target
    // therefore needs a case there as well as a listener here.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The layout id iv_pic02 is bound to the field iv_with_mask, so the id and the field name
    // differ.
    view = (View) finder.findRequiredView(source, R.id.iv_pic02, "field 'iv_with_mask'");
    target.iv_with_mask = (ImageView) finder.castView(view, R.id.iv_pic02, "field 'iv_with_mask'");
    view = (View) finder.findRequiredView(source, R.id.collect_face_with_mask, "field 'collectFaceWithMask'");
    target.collectFaceWithMask = (TextView) finder.castView(view, R.id.collect_face_with_mask, "field 'collectFaceWithMask'");
    view = (View) finder.findRequiredView(source, R.id.rlt_with_mask, "field 'rltWithMask' and method 'onViewClicked'");
    target.rltWithMask = (RelativeLayout) finder.castView(view, R.id.rlt_with_mask, "field 'rltWithMask'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.commit_button, "field 'commitButton' and method 'onViewClicked'");
    target.commitButton = (Button) finder.castView(view, R.id.commit_button, "field 'commitButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The back icon only needs a click handler, so no field is assigned and unbind has nothing of
    // it to clear.
    view = (View) finder.findRequiredView(source, R.id.iv_back_icon, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are nulled. Listeners set during bind stay attached to their views.
    target.tvTitle = null;
    target.iv_pic01 = null;
    target.collectFaceStandard = null;
    target.rltNoMask = null;
    target.iv_with_mask = null;
    target.collectFaceWithMask = null;
    target.rltWithMask = null;
    target.commitButton = null;
  }
}
