// Stands in for Meizu's push client (com.meizu.cloud.pushsdk.PushManager): no Flyme push service here;
// registering makes the push id locally and answers with the REGISTER.FEEDBACK broadcast.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
    private static String pushId;

    public static String getPushId(Context context) {
        return pushId;
    }

    public static void register(Context context, String appId, String appKey) {
        pushId = UUID.randomUUID().toString().replace("-", "");
        context.sendBroadcast(new Intent(MzPushMessageReceiver.REGISTER).setPackage(context.getPackageName()).putExtra("pushId", pushId));
    }
}
