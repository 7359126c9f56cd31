/*
 * Registers the device with the push service under the stored login account, then binds that
 * account and tags the device.
 */
package com.jalmetor.facekey.main.xinge;

import android.content.Context;
import android.util.Log;

import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class RegisterUtil {
    public static void xinGeRegister(Context context) {
        // Enables debug logging and other push channels before registering.
        XGPushConfig.enableDebug(context, true);
        XGPushConfig.enableOtherPush(context, true);
        // Registration is asynchronous; the callback only logs the device token or the error code
        // and message.
        XGPushManager.registerPush(context, HWFaceCommonUtil.shareGet("HWFACE_LOGIN_ACCOUNT"), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d("TPush", "注册成功，设备token为：" + data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
        // Called right after registerPush without waiting for its callback.
        XGPushManager.bindAccount(context, HWFaceCommonUtil.shareGet("HWFACE_LOGIN_ACCOUNT"));
        XGPushManager.setTag(context, "XINGE");
    }
}
