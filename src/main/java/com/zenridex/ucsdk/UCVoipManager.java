/*
 * Fetches the linphone core again through lc() for each call, and keeps the system AudioManager
 * for speaker and microphone state. register turns "host:port" into a host and a port for the
 * core. accept and the video methods act on the core's current call and return quietly when there
 * is none. startVideo remembers the two containers so that destroyVideo can empty them later.
 */
package com.zenridex.ucsdk;

import android.content.Context;
import android.media.AudioManager;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;

/**
 * The SDK's intercom calls on the linphone core: account, current call, DTMF, audio route and video views.
 */
public class UCVoipManager {
    private final AudioManager audio;
    /**
     * Set together by startVideo when a call exists, and both cleared by destroyVideo.
     */
    private ViewGroup local, remote;

    public UCVoipManager(Context context) {
        audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private static LinphoneCore lc() {
        return LinphoneManager.getLc();
    }

    public boolean addListener(UCVoipListener l) {
        return lc().addListener(l);
    }

    public boolean removeListener(UCVoipListener l) {
        return lc().removeListener(l);
    }

    /** server is "host:port"; proxy, realm, userId and expires are SIP details the core does not take. */
    public void register(String number, String password, String server, String proxy, String realm, String userId, int expires) throws UCError {
        // Split at the last colon: "a.b:5060" gives host "a.b" and port 5060. With no colon, i is
        // -1 and substring(0, -1) throws inside the try.
        int i = server.lastIndexOf(':');
        try {
            lc().register(number, password, server.substring(0, i), Integer.parseInt(server.substring(i + 1)));
        } catch (RuntimeException e) {
            // A bad port, a missing colon and any RuntimeException from the core all become this
            // UCError. A null server throws before the try is reached.
            throw new UCError("bad server " + server);
        }
    }

    public boolean isRegistered() {
        return lc().isRegistered();
    }

    public void unregister() {
        lc().unregister();
    }

    public void accept(boolean video) {
        LinphoneCall call = lc().getCurrentCall();
        if (call == null) {
            return;
        }
        // Parameters are built from the incoming call itself, and only the video flag is changed
        // before answering.
        LinphoneCallParams params = lc().createCallParams(call);
        params.setVideoEnabled(video);
        lc().acceptCallWithParams(call, params);
    }

    public void hangup() {
        lc().terminateAllCalls();
    }

    public void sendDtmf(char digit) {
        lc().sendDtmf(digit);
    }

    public void playDtmf(char digit) {
        lc().playDtmf(digit, 150);
    }

    public boolean isSpeakerEnabled() {
        return audio.isSpeakerphoneOn();
    }

    public void enableSpeaker(boolean enable) {
        audio.setSpeakerphoneOn(enable);
    }

    public boolean isMicMuted() {
        return audio.isMicrophoneMute();
    }

    public void muteMic(boolean mute) {
        audio.setMicrophoneMute(mute);
    }

    /** Puts the preview and remote surfaces into the two views and turns the camera on. */
    public void startVideo(ViewGroup local, ViewGroup remote, int bandwidth) {
        LinphoneCall call = lc().getCurrentCall();
        if (call == null) {
            return;
        }
        this.local = local;
        this.remote = remote;
        // Surfaces are added only to empty containers, so calling startVideo again reuses the ones
        // already there.
        if (local.getChildCount() == 0) {
            local.addView(new SurfaceView(local.getContext()));
        }
        if (remote.getChildCount() == 0) {
            remote.addView(new SurfaceView(remote.getContext()));
        }
        call.enableCamera(true);
    }

    public void stopVideo() {
        LinphoneCall call = lc().getCurrentCall();
        if (call != null) {
            call.enableCamera(false);
        }
    }

    /** Takes the surfaces out of the views again. */
    public void destroyVideo() {
        // Checking local covers remote too, because the two are always assigned together.
        if (local != null) {
            local.removeAllViews();
            remote.removeAllViews();
        }
        local = remote = null;
    }
}
