// Stands in for liblinphone's LinphoneCore (old 3.x Java API): a thin face on the new-API Core stand-in, so it
// uses the same line to the stand-in server; the Core's events reach LinphoneCoreListeners in the old types.
package org.linphone.core;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.SystemClock;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LinphoneCore {
    public enum RegistrationState { RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed }

    public enum AuthMethod { AuthMethodHttpDigest }

    private final Set<LinphoneCoreListener> listeners = new CopyOnWriteArraySet<>();
    private LinphoneCall current;
    private ToneGenerator tones;
    private final Core core = new Core() {
        @Override
        void onLine(String line) {
            super.onLine(line);
            if (line.startsWith("REGISTERED")) registration(RegistrationState.RegistrationOk, "Registration successful");
            else if (line.startsWith("FAILED")) registration(RegistrationState.RegistrationFailed, line);
        }
    };

    public LinphoneCore() {
        core.addListener(new CoreListenerStub() {
            @Override
            public void onCallStateChanged(Core c, Call call, Call.State state, String message) {
                if (current == null || current.call != call) current = new LinphoneCall(call);
                if (state == Call.State.Connected) current.start = SystemClock.elapsedRealtime();
                for (LinphoneCoreListener l : listeners) l.callState(LinphoneCore.this, current, LinphoneCall.state(state), message);
            }

            @Override
            public void onAuthenticationRequested(Core c, AuthInfo info, org.linphone.core.AuthMethod method) {
                for (LinphoneCoreListener l : listeners) l.authenticationRequested(LinphoneCore.this, new LinphoneAuthInfo(info), AuthMethod.AuthMethodHttpDigest);
                c.addAuthInfo(info);
            }
        });
    }

    private void registration(RegistrationState state, String message) {
        for (LinphoneCoreListener l : listeners) l.registrationState(this, getDefaultProxyConfig(), state, message);
    }

    public boolean addListener(LinphoneCoreListener l) {
        return listeners.add(l);
    }

    public boolean removeListener(LinphoneCoreListener l) {
        return listeners.remove(l);
    }

    /** Registers the account on the line (in place of the proxy-config calls of the real API). */
    public void register(String number, String password, String host, int port) {
        core.register(number, password, host, port);
        registration(RegistrationState.RegistrationProgress, "Registration in progress");
    }

    public void unregister() {
        core.unregister();
        registration(RegistrationState.RegistrationCleared, "Unregistration done");
    }

    public boolean isRegistered() {
        return core.isRegistered();
    }

    public LinphoneProxyConfig getDefaultProxyConfig() {
        ProxyConfig p = core.getDefaultProxyConfig();
        return p == null ? null : new LinphoneProxyConfig(p);
    }

    public LinphoneCall getCurrentCall() {
        return core.getCurrentCall() == null ? null : current;
    }

    public LinphoneCallParams createCallParams(LinphoneCall call) {
        return new LinphoneCallParams(core.createCallParams(call == null ? null : call.call));
    }

    public void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
        call.call.acceptWithParams(params.params);
    }

    public void terminateAllCalls() {
        core.terminateAllCalls();
    }

    public void sendDtmf(char digit) {
        core.send("DTMF " + digit);
    }

    public void playDtmf(char digit, int duration) {
        if (tones == null) tones = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
        // Unlike liblinphone, which plays the tone through its own audio path, this plays it
        // through Android's ToneGenerator on the DTMF stream. The digit's index in this string
        // matches the ToneGenerator DTMF constant, so '5' gives TONE_DTMF_5 and '#' gives
        // TONE_DTMF_P (11).
        tones.startTone("0123456789*#".indexOf(digit), duration);
    }

    // Settings of a SIP/media engine the line does not have: taken and left unused.
    public void authUseResponse26(boolean enable) {
    }

    public void enableVideoStreamio(boolean enable) {
    }

    public void setMaxCalls(int max) {
    }

    public void setPreferredVideoSize(VideoSize size) {
    }

    public void setNetworkReachable(boolean reachable) {
    }
}
