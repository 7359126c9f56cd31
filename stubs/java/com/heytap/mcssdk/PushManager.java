// Stands in for OPPO's push client (com.heytap.mcssdk.PushManager): no ColorOS push service here;
// registering makes the register id locally and calls back.
package com.heytap.mcssdk;

import android.content.Context;
import android.os.Build;

import com.heytap.mcssdk.callback.PushCallback;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private String registerId;

    public static PushManager getInstance() {
        return instance;
    }

    public static boolean isSupportPush(Context context) {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void register(Context context, String appKey, String appSecret, PushCallback callback) {
        if (registerId == null) registerId = UUID.randomUUID().toString().replace("-", "");
        callback.onRegister(0, registerId);
    }
}
