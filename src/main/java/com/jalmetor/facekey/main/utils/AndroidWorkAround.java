/*
 * assistActivity attaches a resizer to the first child of the given view group, and the resizer
 * stays alive through its own layout listener. checkDeviceHasNavigationBar reads the platform
 * config resource first, then lets a system property read by reflection override it.
 */
package com.jalmetor.facekey.main.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps the content view's height equal to the visible window frame, so an on-screen navigation
 * bar does not cover it.
 */
public class AndroidWorkAround {
    private View mChildOfContent;
    private int usableHeightPrevious;

    private AndroidWorkAround(View content) {
        mChildOfContent = ((ViewGroup) content).getChildAt(0);
        // The listener holds this instance, so assistActivity does not need to keep a reference.
        // It runs on every global layout pass of the child's tree.
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::resizeChildOfContent);
    }

    public static void assistActivity(View content) {
        new AndroidWorkAround(content);
    }

    private void resizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // usableHeightPrevious starts at 0, so the first pass always resizes. Later passes resize
        // only when the visible bottom moves, so each requestLayout, which triggers another layout
        // pass, happens once per change.
        if (r.bottom != usableHeightPrevious) {
            // The visible frame's bottom edge becomes the child's height. For example, a
            // 1920-pixel screen with a 126-pixel navigation bar gives r.bottom 1794, and the
            // content is sized to 1794.
            mChildOfContent.getLayoutParams().height = r.bottom;
            mChildOfContent.requestLayout();
            usableHeightPrevious = r.bottom;
        }
    }

    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        // A missing resource (id 0) counts as no navigation bar.
        boolean has = id > 0 && rs.getBoolean(id);
        try {
            // qemu.hw.mainkeys overrides the resource: "1" means hardware keys, "0" a navigation bar.
            String keys = (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, "qemu.hw.mainkeys");
            if ("1".equals(keys)) has = false;
            else if ("0".equals(keys)) has = true;
        } catch (Exception e) {
            // If the property lookup fails, the resource's answer stands.
            e.printStackTrace();
        }
        return has;
    }
}
