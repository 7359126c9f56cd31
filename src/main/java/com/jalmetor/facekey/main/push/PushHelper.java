/*
 * Links this device's JPush registration to the logged-in user on the server, and pauses push
 * delivery on logout. One shared instance serves the whole app.
 */
package com.jalmetor.facekey.main.push;

import android.content.Context;

import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;
import com.jalmetor.facekey.main.utils.HttpUtil;
import com.jalmetor.facekey.main.utils.LogUtil;
import com.jalmetor.facekey.main.utils.TextUtil;

import java.io.IOException;

import cn.jpush.android.api.JPushInterface;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class PushHelper {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final PushHelper instance = new PushHelper();

    public static PushHelper getInstance() {
        return instance;
    }

    /**
     * Resumes push (stopped at logout) and reports the JPush registration id for the logged-in user;
     * skipped without a server address, token or id (JPush not yet initialised).
     */
    public void registerJiguang(Context context) {
        String token = HWFaceCommonUtil.shareGet("HWFACE_LOGIN_TOKEN");
        String url = TextUtil.getUrl("/manage/m/registerJiguang.do");
        String id = JPushInterface.getRegistrationID(context);
        if (TextUtil.isEmpty(url) || TextUtil.isEmpty(token) || TextUtil.isEmpty(id)) {
            return;
        }
        // Push is resumed only once all three values are present, so an incomplete login leaves
        // push stopped.
        JPushInterface.resumePush(context);
        FormBody body = new FormBody.Builder()
                .add("token", token)
                .add("deviceType", "android")
                .add("registrationId", id)
                .build();
        // Sent asynchronously; a network failure is only logged, and the registration is not
        // retried.
        HttpUtil.getClient().newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("JPushReceiver", "registerJiguang failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The reply body isn't read or checked; closing it frees the connection whatever
                // the status.
                response.close();
            }
        });
    }

    /**
     * Only stops local delivery; no server call removes the registration id.
     */
    public void unregisterJiguang(Context context) {
        JPushInterface.stopPush(context);
    }
}
