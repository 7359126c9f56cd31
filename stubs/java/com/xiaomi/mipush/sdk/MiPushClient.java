// Stands in for Xiaomi's MiPushClient: no MIUI push service here; registering makes the reg id locally.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.UUID;

public class MiPushClient {
    private static String regId;

    public static void registerPush(Context context, String appId, String appKey) {
        if (regId == null) regId = UUID.randomUUID().toString().replace("-", "");
    }

    public static String getRegId(Context context) {
        return regId;
    }
}
