/*
 * A builder collects the activity, request code and permissions, and request then filters out the
 * ones already granted. The static onRequestPermissionsResult turns the system's answer into a
 * single granted or denied callback. The debug flag is static, so isDebug on any builder switches
 * logging for every instance and for the static result handler too.
 */
package com.jalmetor.facekey.main.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission request. The result goes to the activity, which must implement
 * IPermissionsCallback; the activity forwards onRequestPermissionsResult here.
 */
public class PermissionsUtil {
    public interface IPermissionsCallback {
        void onPermissionsGranted(int requestCode, String... perms);

        void onPermissionsDenied(int requestCode, String... perms);
    }

    private static final String TAG = "PermissionsUtil";
    private static boolean debug;
    private final Activity activity;
    private int requestCode;
    /**
     * Defaults to empty, so calling request without permissions goes straight to
     * onPermissionsGranted with an empty array.
     */
    private String[] permissions = new String[0];

    private PermissionsUtil(Activity activity) {
        this.activity = activity;
    }

    public static PermissionsUtil with(Activity activity) {
        return new PermissionsUtil(activity);
    }

    public PermissionsUtil requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionsUtil isDebug(boolean isDebug) {
        debug = isDebug;
        return this;
    }

    public PermissionsUtil permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Asks only for the permissions not yet granted; when all are granted already the callback runs
     * at once.
     */
    public void request() {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (debug) Log.d(TAG, "request " + requestCode + " missing " + missing);
        if (missing.isEmpty()) {
            // An activity that does not implement the callback gets no notice when everything is
            // already granted.
            if (activity instanceof IPermissionsCallback) {
                ((IPermissionsCallback) activity).onPermissionsGranted(requestCode, permissions);
            }
        } else {
            // Only the missing names reach the system. The later result, and so its granted
            // callback, lists only those names, not the full set given to permissions.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        if (!(activity instanceof IPermissionsCallback)) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // If grantResults is shorter than permissions, the unmatched permissions count as
            // denied. Example: permissions {CAMERA, RECORD_AUDIO} with grantResults {GRANTED}
            // reports RECORD_AUDIO as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (debug) Log.d(TAG, "result " + requestCode + " denied " + denied);
        IPermissionsCallback callback = (IPermissionsCallback) activity;
        if (denied.isEmpty()) {
            callback.onPermissionsGranted(requestCode, permissions);
        } else {
            // Only the denied names are passed; permissions granted in the same request are not
            // reported.
            callback.onPermissionsDenied(requestCode, denied.toArray(new String[0]));
        }
    }
}
