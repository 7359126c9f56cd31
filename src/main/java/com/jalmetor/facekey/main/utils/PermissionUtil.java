/*
 * Opens this app's system settings page or its overlay-permission screen, and checks whether the
 * app may draw over other apps.
 */
package com.jalmetor.facekey.main.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionUtil {
    public static void gotoAppDetailIntent(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    public static boolean hasFloatWindowPermission(Context context) {
        // Settings.canDrawOverlays exists only from API 23.
        return Settings.canDrawOverlays(context);
    }

    public static void gotoAppFloatWindowIntent(Activity activity) {
        // The package: URI opens the settings screen for this app directly instead of the full app
        // list.
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }
}
