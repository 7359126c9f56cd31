/*
 * Gets the Meizu push id and reports it to PushKit, registering the app with the Meizu service
 * when no id exists yet. Once a token is held, updateToken() does nothing until reset() clears it.
 */
package com.dalromex.pushkit;

import android.content.Context;

import com.meizu.cloud.pushsdk.PushManager;

public class MeizuPushRegistry implements PushRegistry {
    private Context context;
    private String token;
    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void updateToken() {
        if (token == null) {
            token = PushManager.getPushId(context);
            if (token != null) {
                PushKit.handleTokenUpdated(context, token);
            } else {
                String appId = Utils.getMetaData(context, "com.meizu.push.appid");
                String appKey = Utils.getMetaData(context, "com.meizu.push.appkey");
                PushKit.log("registerMeizuPush appid:%s; appkey:%s", appId, appKey);
                PushManager.register(context, appId, appKey);
            }
        }
    }

    @Override
    public void reset() {
        token = null;
    }
}
