/*
 * unRegister can stop the service only after initVoip has run, because it uses the context
 * initVoip saved. Registration takes the account number, password, server and port from shared
 * settings.
 */
package com.jalmetor.facekey.main.voip;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.hanvon.sdk.voip.utils.HanvonVoipManager;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;

/**
 * Registers the intercom account through the VoIP SDK and starts VoIPService; unRegister undoes both.
 */
public class RegisterUtil {
    private static Context mContext;

    public static void initVoip(Context context) {
        mContext = context;
        // Skipped when already registered, so a repeated call only delivers another start to the
        // service, whose onStartCommand adds its listener again.
        if (!HanvonVoipManager.isRegistered()) {
            HanvonVoipManager.register(HWFaceCommonUtil.shareGet("HWFACE_ZENRIDEX_NUMBER"),
                    HWFaceCommonUtil.shareGet("HWFACE_LOGIN_CLOUD_TALK_PASSWORD"),
                    HWFaceCommonUtil.shareGet("HWFACE_LOGIN_CLOUD_TALK_SERVER"),
                    HWFaceCommonUtil.shareGet("HWFACE_LOGIN_CLOUD_TALK_PORT"));
        }
        Intent intent = new Intent(context, VoIPService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the start must be a foreground start, and the service must then call
            // startForeground, which its onStartCommand does.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void unRegister() {
        // The registration is cleared even when no context was saved; only stopping the service
        // depends on mContext.
        HanvonVoipManager.clearRegisterInfo();
        if (mContext != null) {
            mContext.stopService(new Intent(mContext, VoIPService.class));
        }
    }
}
