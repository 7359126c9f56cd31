package com.zenridex.ucsdk.a.b;

import android.content.Context;

import com.zenridex.soap.SoapUtils;
import com.zenridex.ucsdk.UCDevice;
import com.zenridex.ucsdk.UCVoipManager;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneProxyConfig;

public class a_2 {
    private static UCVoipManager m;

    public static UCVoipManager a() {
        return m;
    }

    public static void a(Context context) {
        m = new UCVoipManager(context);
    }

    /** Sends the token for the registered number to the SOAP service of its server; false if none is registered. */
    public static boolean a(String token, UCDevice.OnCompleteListener l) {
        LinphoneProxyConfig cfg = LinphoneManager.getLc().getDefaultProxyConfig();
        if (cfg == null) {
            return false;
        }
        SoapUtils.pushToken(cfg.getDomain(), cfg.getAddress().getUserName(), token, l);
        return true;
    }
}
