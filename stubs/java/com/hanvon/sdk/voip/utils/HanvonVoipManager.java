// Stands in for the Hanvon VoIP SDK's HanvonVoipManager: the app's entry to the Core (LinphoneManager),
// which registers the account on the stand-in server's line and runs the call.
package com.hanvon.sdk.voip.utils;

import org.linphone.LinphoneManager;
import org.linphone.core.CoreListener;

public class HanvonVoipManager {
    public static void register(String number, String password, String server, String port) {
        LinphoneManager.createCore().register(number, password, server, Integer.parseInt(port));
    }

    public static boolean isRegistered() {
        return LinphoneManager.createCore().isRegistered();
    }

    public static void clearRegisterInfo() {
        LinphoneManager.createCore().unregister();
    }

    public static void hangup() {
        LinphoneManager.createCore().terminateAllCalls();
    }

    public static void addListener(CoreListener listener) {
        LinphoneManager.createCore().addListener(listener);
    }

    public static void removeListener(CoreListener listener) {
        LinphoneManager.createCore().removeListener(listener);
    }
}
