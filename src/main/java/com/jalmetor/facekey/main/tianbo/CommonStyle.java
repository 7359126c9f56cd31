package com.jalmetor.facekey.main.tianbo;

import android.app.Activity;
import android.view.WindowManager;

class CommonStyle {
    /** Hides the status bar; only window flags, as the content view is already set. */
    static void fullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
