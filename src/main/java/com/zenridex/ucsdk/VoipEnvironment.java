package com.zenridex.ucsdk;

import android.content.Context;

import com.zenridex.soap.SoapUtils;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneProxyConfig;

public class VoipEnvironment {
    private static UCVoipManager manager;

    public static UCVoipManager getVoipManager() {
        return manager;
    }

    public static void init(Context context) {
        manager = new UCVoipManager(context);
    }

    /** Sends the token for the registered number to the SOAP service of its server; false if none is registered. */
    public static boolean reportPushToken(String token, UCDevice.OnCompleteListener l) {
        LinphoneProxyConfig cfg = LinphoneManager.getLc().getDefaultProxyConfig();
        if (cfg == null) {
            return false;
        }
        SoapUtils.pushToken(cfg.getDomain(), cfg.getAddress().getUserName(), token, l);
        return true;
    }
}
