// Stands in for liblinphone's LinphoneCoreListener (old 3.x Java API): the core's events the SDK hands on.
package org.linphone.core;

public interface LinphoneCoreListener {
    void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);

    void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message);

    void authenticationRequested(LinphoneCore lc, LinphoneAuthInfo info, LinphoneCore.AuthMethod method);
}
