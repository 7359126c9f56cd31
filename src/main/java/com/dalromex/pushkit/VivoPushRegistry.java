/*
 * Turns on vivo push for the app when the device supports it. When a token is already held, it
 * re-reports that token to PushKit instead. init() must run before updateToken(), which reads the
 * stored context.
 */
package com.dalromex.pushkit;

import android.content.Context;
import android.util.Log;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

public class VivoPushRegistry implements PushRegistry{
    private Context context;
    private String token;
    public static final String TAG = "VivoPushRegistry";
    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void updateToken() {
        Log.d(TAG,"开始注册");
        if (token != null) {
            PushKit.handleTokenUpdated(context, token);
        }else {
            if (PushClient.getInstance(context.getApplicationContext()).isSupport()) {
                // Vivo推送可以使用
                Log.d(TAG,"Vivo注册成功");
                PushClient.getInstance(context.getApplicationContext()).initialize();
                // The state code passed to this listener is ignored, so the outcome of turning
                // push on is not checked here.
                PushClient.getInstance(context.getApplicationContext()).turnOnPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                    }
                });
            }else {
                // Vivo推送不能使用
                Log.d(TAG,"Vivo注册失败");
            }
        }
    }

    @Override
    public void reset() {
        token = null;
    }
}
