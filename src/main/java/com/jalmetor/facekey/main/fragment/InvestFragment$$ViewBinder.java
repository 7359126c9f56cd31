/*
 * ButterKnife binder for InvestFragment. bind looks up the avatar_bg ImageView into
 * target.avatarBg and sends clicks on visitor_appointment and visitor_record to
 * target.onViewClicked. Each click goes through a DebouncingOnClickListener, which drops rapid
 * repeat clicks. findRequiredView fails if an id is missing from the layout.
 */
package com.jalmetor.facekey.main.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.jalmetor.facekey.R;

public class InvestFragment$$ViewBinder<T extends InvestFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.avatarBg = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.avatar_bg, "field 'avatarBg'"), R.id.avatar_bg, "field 'avatarBg'");
        ((View) finder.findRequiredView(source, R.id.visitor_appointment, "method 'onViewClicked'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Both ids share one handler, and InvestFragment.onViewClicked tells them apart by
                // view id.
                target.onViewClicked(view);
            }
        });
        ((View) finder.findRequiredView(source, R.id.visitor_record, "method 'onViewClicked'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the field is cleared; the click listeners set in bind are not removed here.
        target.avatarBg = null;
    }
}
