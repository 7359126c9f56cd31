// Stands in for Meizu's MzPushMessageReceiver: turns the push broadcasts into its callbacks.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

/**
 * Only register feedback and message broadcasts are dispatched here, so the unregister, switch,
 * tag and alias callbacks never run; the Meizu SDK calls them after those operations.
 */
public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    static final String REGISTER = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (REGISTER.equals(intent.getAction())) {
            onRegisterStatus(context, new RegisterStatus(intent.getStringExtra("pushId")));
        } else if ("com.meizu.flyme.push.intent.MESSAGE".equals(intent.getAction())) {
            onNotificationArrived(context, new MzPushMessage(intent.getStringExtra("content")));
        }
    }

    public abstract void onRegisterStatus(Context context, RegisterStatus status);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus status);

    public abstract void onPushStatus(Context context, PushSwitchStatus status);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus status);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus status);

    public abstract void onNotificationArrived(Context context, MzPushMessage message);
}
