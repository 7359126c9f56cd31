// Stands in for Huawei's HMS PushReceiver: the REGISTRATION broadcast gives the token, RECEIVE a message.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Only token and message broadcasts reach callbacks here; HMS also calls event and push-state
 * handlers.
 */
public abstract class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.huawei.android.push.intent.REGISTRATION".equals(intent.getAction())) {
            onToken(context, intent.getStringExtra("token"), intent.getExtras());
        } else if ("com.huawei.android.push.intent.RECEIVE".equals(intent.getAction())) {
            onPushMsg(context, intent.getByteArrayExtra("message"), intent.getExtras());
        }
    }

    public abstract void onToken(Context context, String token, Bundle extras);

    public abstract boolean onPushMsg(Context context, byte[] message, Bundle extras);
}
