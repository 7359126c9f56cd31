/*
 * Registers the app with the OPPO push SDK and reports the resulting register id to PushKit.
 * updateToken() re-reports a cached id. Otherwise, on a supported device, it creates a
 * high-importance notification channel and starts registration, and the asynchronous callback then
 * stores the id and reports it. init() must run first, because both paths use the stored
 * application context.
 */
package com.dalromex.pushkit;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.heytap.mcssdk.PushManager;
import com.heytap.mcssdk.callback.PushAdapter;
import com.heytap.mcssdk.callback.PushCallback;

public class OppoPushRegistry implements PushRegistry{
    private Context context;
    private String token;
    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void updateToken() {
        if (token != null) {
            PushKit.handleTokenUpdated(context, token);
        } else {
            // On an unsupported device there is no channel and no registration, and token stays
            // null.
            if (PushManager.isSupportPush(context)) {
                System.out.println("注册成功");
                createNotificationChannel();
                String appKey = Utils.getMetaData(context, "com.oppo.push.appkey");
                String appSecret = Utils.getMetaData(context, "com.oppo.push.appsecret");
                System.out.println(appKey);
                PushManager.getInstance().register(context,appKey,appSecret,mPushCallback);
            }
        }
    }
    /**
     * Builds the channel only on Android 8.0 (API 26) and later, where channels exist. On older
     * versions it returns without doing anything.
     */
    private void createNotificationChannel(){
        // 通知渠道的id
        String id = "voip_channel";
        // 用户可以看到的通知渠道的名字.
        CharSequence name = "可视对讲通知";
        // 用户可以看到的通知渠道的描述
        String description = "用来接收可视对讲通知";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            // 配置通知渠道的属性
            mChannel.setDescription(description);
            // 设置通知出现时的闪灯（如果 android 设备支持的话）
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            // 最后在 getSystemService(NotificationManager.class).createNotificationChannel(mChannel) 中创建通知渠道
            NotificationManager    notificationManager =
                    context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
    }
    /**
     * Only a response code of 0 counts as success. Registration then caches and reports the id,
     * and unregistration clears it. Any other code leaves token unchanged.
     */
    private PushCallback mPushCallback = new PushAdapter() {
        @Override
        public void onRegister(int responseCode, String registerID) {
            if (responseCode == 0) {
                token = registerID;
                PushKit.handleTokenUpdated(context, token);
            }
        }

        @Override
        public void onUnRegister(int responseCode) {
            if(responseCode == 0) {
                token = null;
            }
        }
    };
    @Override
    public void reset() {
        token = null;
    }
}
