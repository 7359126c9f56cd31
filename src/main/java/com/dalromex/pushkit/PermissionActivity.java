/*
 * Short-lived activity that asks for the runtime permissions passed in its "permissions" extra and
 * then registers Mi push. It finishes itself whether the permissions were already held, granted or
 * refused. Registration runs unless every requested permission was denied.
 */
package com.dalromex.pushkit;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

public class PermissionActivity extends Activity {
    private static final int PERMISSION_REQUEST = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = getIntent().getStringArrayExtra("permissions");
            // A single missing permission triggers one request for the whole array. The answer
            // arrives in onRequestPermissionsResult.
            for (int i = 0; i < permissions.length; i++) {
                if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(permissions, PERMISSION_REQUEST);
                    return;
                }
            }
        }
        // Nothing to ask for: registers and finishes as a granted answer would.
        MiPushRegistry.registerMiPush(this);
        finish();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST ) {
            boolean granted = false;
            // Any one granted entry is enough. An empty grantResults, which Android gives when the
            // request is interrupted, leaves granted false, and the activity just finishes.
            for(int i = 0; i < grantResults.length; i++) {
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                }
            }
            if (granted) {
                MiPushRegistry.registerMiPush(this);
            }
            finish();
        }
    }
}
