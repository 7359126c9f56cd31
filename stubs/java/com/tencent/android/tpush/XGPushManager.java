// Stands in for Tencent XG push's XGPushManager: no XG service here; registering makes the device token
// locally and calls back; account and tag are only logged.
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {
    private static String token;

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        if (token == null) token = UUID.randomUUID().toString().replace("-", "");
        log("register " + account);
        callback.onSuccess(token, 0);
    }

    public static void bindAccount(Context context, String account) {
        log("bindAccount " + account);
    }

    public static void setTag(Context context, String tag) {
        log("setTag " + tag);
    }

    private static void log(String s) {
        if (XGPushConfig.debug) Log.d("XGPush", s);
    }
}
