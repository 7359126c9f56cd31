/*
 * Starts the VoIP stack and registers the device. initVoIP asks UCDevice to initialize, and once
 * that is done it configures the Linphone core (at most one call, VGA video, network reachable).
 * It then adds a static listener and, if not yet registered, registers with the number, password
 * and server:port read through HWFaceCommonUtil.shareGet. In the same call it starts VoIPService
 * as a foreground service. The listener logs each registration state and refreshes the push token
 * on success.
 */
package com.jalmetor.facekey.main.tianbo;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;
import com.zenridex.ucsdk.UCDevice;
import com.zenridex.ucsdk.UCError;
import com.zenridex.ucsdk.UCVoipListener;
import com.dalromex.pushkit.PushKit;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.VideoSize;

public class RegisterUtil {
    private static final String TAG = "TIANBO";

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void initVoIP(final Context context) {
        UCDevice.initial(context, new UCDevice.OnInitListener() {
            @Override
            public void onInitialized() {
                try {
                    Log.i(TAG, "初始化SDK成功");
                    LinphoneManager.getLc().authUseResponse26(false);
                    LinphoneManager.getLc().enableVideoStreamio(false);
                    LinphoneManager.getLc().setMaxCalls(1);
                    LinphoneManager.getLc().setPreferredVideoSize(VideoSize.VIDEO_SIZE_VGA);
                    LinphoneManager.getLc().setNetworkReachable(true);
                    // Added before register, so the RegistrationOk from this registration is seen.
                    UCDevice.getVoipManager().addListener(mVoIPListener);

                    if (!UCDevice.getVoipManager().isRegistered()) {
                        Log.i(TAG, "未注册");
                        // Server and port are joined with ':' into one host:port string; the
                        // stored number is passed as the first argument and again as the
                        // second-to-last.
                        UCDevice.getVoipManager().register(HWFaceCommonUtil.shareGet("HWFACE_ZENRIDEX_NUMBER"),
                                HWFaceCommonUtil.shareGet("HWFACE_LOGIN_CLOUD_TALK_PASSWORD"),
                                HWFaceCommonUtil.shareGet("HWFACE_LOGIN_CLOUD_TALK_SERVER") + ":" + HWFaceCommonUtil.shareGet("HWFACE_LOGIN_CLOUD_TALK_PORT"),
//                    这两个参数是固定的
                                "", "",
                                HWFaceCommonUtil.shareGet("HWFACE_ZENRIDEX_NUMBER"), 60);
                    } else {
                        Log.i(TAG, "已注册");
                    }
                } catch (UCError e) {
                    // A UCError from any step above skips the remaining steps, so registration is
                    // skipped when core setup fails; the error is only printed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                // Init failure is only logged; the service below is still started.
                Log.e(TAG, "初始化SDK失败");
            }
        });
        Intent intent = new Intent().setClass(context, VoIPService.class);
        // ContextCompat does this same version check and falls back to startService on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            ContextCompat.startForegroundService(context, intent);
        }
    }

    private static UCVoipListener mVoIPListener = new UCVoipListener() {
        @Override
        public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message) {
            if (state == LinphoneCore.RegistrationState.RegistrationProgress) {
                Log.i(TAG, "注册中");
            } else if (state == LinphoneCore.RegistrationState.RegistrationOk) {
                Log.i(TAG, "注册成功");
                // Every RegistrationOk, including later re-registrations, refreshes the push
                // token.
                PushKit.updateToken();
            } else if (state == LinphoneCore.RegistrationState.RegistrationNone) {
                Log.i(TAG, "未注册");
            } else if (state == LinphoneCore.RegistrationState.RegistrationCleared
                    || state == LinphoneCore.RegistrationState.RegistrationFailed) {
                // Cleared is logged the same way as Failed.
                Log.e(TAG, "注册失败");
            }
        }
    };
}
