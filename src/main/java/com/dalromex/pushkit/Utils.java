package com.dalromex.pushkit;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {
    /** A string meta-data of the application in the manifest, or null. */
    public static String getMetaData(Context context, String key) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
        } catch (Exception e) {
            return null;
        }
    }
}
