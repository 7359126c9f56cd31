package com.dalromex.pushkit;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Xiaomi: MiPush needs the phone-state permission, asked for by PermissionActivity, which then registers.
 */
public class MiPushRegistry implements PushRegistry {
    private Context context;

    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void updateToken() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            registerMiPush(context);
        } else {
            context.startActivity(new Intent(context, PermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("permissions", new String[]{Manifest.permission.READ_PHONE_STATE}));
        }
    }

    /** Registers with the app id and key of the manifest; a reg id already given is reported. */
    public static void registerMiPush(Context context) {
        MiPushClient.registerPush(context, Utils.getMetaData(context, "com.xiaomi.push.appid"), Utils.getMetaData(context, "com.xiaomi.push.appkey"));
        String id = MiPushClient.getRegId(context);
        if (id != null) {
            PushKit.handleTokenUpdated(context, id);
        }
    }

    @Override
    public void reset() {
    }
}
