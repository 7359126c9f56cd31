/*
 * Forwards Huawei push callbacks to PushKit: a new token goes to handleTokenUpdated, and each
 * message payload is decoded to text before handleMessageReceived.
 */
package com.dalromex.pushkit;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;

public class HuaweiPushReceiver extends PushReceiver {

    @Override
    public void onToken(Context context, String token, Bundle bundle) {
        PushKit.handleTokenUpdated(context, token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] bytes, Bundle bundle) {
        try {
            // The payload is decoded as UTF-8; decoding or handling errors are only logged.
            PushKit.handleMessageReceived(context, new String(bytes, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // False is returned for every message, whether handling succeeded or failed.
        return false;
    }
}
