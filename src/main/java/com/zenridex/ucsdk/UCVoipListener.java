/*
 * Gives the call-state, registration-state and authentication callbacks of LinphoneCoreListener
 * empty bodies, so a subclass passed to UCVoipManager.addListener overrides only the events it
 * handles.
 */
package com.zenridex.ucsdk;

import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneProxyConfig;

/**
 * Core events for the app; every event is ignored unless overridden.
 */
public abstract class UCVoipListener implements LinphoneCoreListener {
    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
    }

    @Override
    public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message) {
    }

    @Override
    public void authenticationRequested(LinphoneCore lc, LinphoneAuthInfo info, LinphoneCore.AuthMethod method) {
    }
}
