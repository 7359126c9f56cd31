/*
 * Receives vivo push callbacks and writes each one to the debug log under the VivoPushReceiver
 * tag, with nothing passed on to PushKit.
 */
package com.dalromex.pushkit;

import android.content.Context;
import android.util.Log;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

/**
 * Vivo callbacks only log; the received regId is neither stored nor reported to PushKit.
 */
public class VivoPushReceiver extends OpenClientPushMessageReceiver {
    public static final String TAG = "VivoPushReceiver";
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
        // 解析自定义内容
        String customContent = upsNotificationMessage.getSkipContent();
        // The log line carries the message id and the skip content; a null skip content prints as
        // the text null through string concatenation.
        Log.d(TAG,"通知点击 msgId " + upsNotificationMessage.getMsgId() + " ;customContent=" + customContent);
    }
    @Override
    public void onReceiveRegId(Context context, String regId) {
        Log.d(TAG,"onReceiveRegId regId = " + regId);
    }
}
