/*
 * Binds FaceDetectActivity's four view fields to their layout views and routes clicks on the back
 * icon to onViewClicked; unbind clears those fields again.
 */
package com.jalmetor.facekey.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalmetor.facekey.R;
import com.jalmetor.facekey.main.widget.CircleSurfaceView;

public class FaceDetectActivity$$ViewBinder<T extends FaceDetectActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up by id and cast to the field's type; findRequiredView raises an error if
   * the id is absent from the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.camera_view, "field 'cameraView'");
    target.cameraView = (CircleSurfaceView) finder.castView(view, R.id.camera_view, "field 'cameraView'");
    view = finder.findRequiredView(source, R.id.face_frame, "field 'faceFrame'");
    target.faceFrame = (CircleSurfaceView) finder.castView(view, R.id.face_frame, "field 'faceFrame'");
    view = finder.findRequiredView(source, R.id.ready_tips, "field 'readyTips'");
    target.readyTips = (TextView) finder.castView(view, R.id.ready_tips, "field 'readyTips'");
    view = finder.findRequiredView(source, R.id.camera_ring, "field 'cameraRing'");
    target.cameraRing = (ImageView) finder.castView(view, R.id.camera_ring, "field 'cameraRing'");
    // The back icon gets no field; only a debounced click listener, so rapid repeat taps yield one
    // onViewClicked call.
    view = finder.findRequiredView(source, R.id.iv_back_icon, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  /**
   * Only the four fields are cleared; the back icon's listener stays on the view.
   */
  @Override public void unbind(T target) {
    target.cameraView = null;
    target.faceFrame = null;
    target.readyTips = null;
    target.cameraRing = null;
  }
}
