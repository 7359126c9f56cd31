/*
 * Reads the installed version name, or returns an empty string if the package lookup fails. Also
 * formats epoch milliseconds with a given pattern.
 */
package com.jalmetor.facekey.main.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtil {
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String longToString(long ms, String pattern) {
        // A new formatter is built on each call, so callers on different threads never share one.
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }
}
