/*
 * Receives Meizu push SDK callbacks and turns them into PushKit calls. Registration,
 * unregistration, push-switch, tag and alias results are only written to the PushKit log. Only an
 * arrived notification reaches the app's message handling.
 */
package com.dalromex.pushkit;

import android.content.Context;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public class MeizuPushReceiver extends MzPushMessageReceiver {

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        PushKit.log("onRegisterStatus:" + registerStatus);
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        PushKit.log("onUnRegisterStatus:" + unRegisterStatus);
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        PushKit.log("onUnRegisterStatus:" + pushSwitchStatus);
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        PushKit.log("onSubTagsStatus:" + subTagsStatus);
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        PushKit.log("onSubAliasStatus:" + subAliasStatus);
    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        PushKit.log("onNotificationArrived:" + mzPushMessage);
        // Only the message content string is passed on, together with the Context the SDK
        // supplied; the other MzPushMessage fields are not forwarded.
        PushKit.handleMessageReceived(context, mzPushMessage.getContent());
    }

}
