/*
 * Places, answers and ends calls and adds, removes or switches video through the Core from
 * LinphoneManager.getCore, which each method fetches anew instead of keeping it. The Context is
 * used only for the network-unreachable toast and its message. Answering, updating, dialling and
 * adding video all build CallParams from the core and pass them through setVideoDirection, which
 * sets the directions on the params and also switches the core's own preview, capture and display.
 * acceptCall and acceptCallUpdate report failure as integer codes instead of throwing.
 */
package org.linphone.call;

import android.content.Context;
import android.widget.Toast;

import com.hanvon.sdk.voip.R;

import org.linphone.LinphoneManager;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.MediaDirection;
import org.linphone.core.ProxyConfig;
import org.linphone.core.tools.Log;
import org.linphone.mediastream.video.capture.AndroidVideoCustomJniWrapper;

public class CallManager {
    private Context mContext;

    public CallManager(Context context) {
        mContext = context;
    }

    /**
     * Ends every call held by the core, not only the current one; does nothing when no core
     * exists.
     */
    public void terminateCurrentCallOrConferenceOrAll() {
        Core core = LinphoneManager.getCore();
        if (core == null) {
            return;
        }

        core.terminateAllCalls();
    }

    public void addVideo(MediaDirection videoDirection) {
        Core core = LinphoneManager.getCore();
        Call call = core.getCurrentCall();
        if (call == null) {
            Log.e("[Call Manager] Trying to add video while not in call");
            return;
        }
        // Only add video to a call that is still running and has no video yet
        Call.State callState = call.getState();
        if ((callState != Call.State.End)
                && (callState != Call.State.Released)
                && !call.getCurrentParams().videoEnabled()) {
            // The camera is enabled on the call before the re-INVITE; reinviteWithVideo can still
            // decline when the remote side asked for low bandwidth.
            enableCamera(call, true);
            reinviteWithVideo(videoDirection);
        }
    }

    /**
     * Sends the current call's params with video turned off; the core's capture and display
     * switches are left as they were.
     */
    public void removeVideo() {
        Core core = LinphoneManager.getCore();
        Call call = core.getCurrentCall();
        if (call == null) {
            Log.e("[Call Manager] Trying to remove video while not in call");
            return;
        }

        CallParams params = core.createCallParams(call);
        params.enableVideo(false);
        call.update(params);
    }

    public void switchCamera() {
        Core core = LinphoneManager.getCore();
        if (core == null) {
            return;
        }

        String currentDevice = core.getVideoDevice();
        Log.i("[Call Manager] Current camera device is " + currentDevice);

        String[] devices = core.getVideoDevicesList();
        // Takes the first device that differs from the current one and skips the static-picture
        // source. With devices [cam0, "StaticImage: Static picture", cam1] and cam0 current, the
        // loop skips the image and selects cam1. If no other device exists, the device is
        // unchanged.
        for (String d : devices) {
            if (!d.equals(currentDevice)) {
                if (d.equals("StaticImage: Static picture")) continue;

                Log.i("[Call Manager] New camera device will be " + d);
                core.setVideoDevice(d);
                break;
            }
        }

        // Apply the new camera to the ongoing call
        Call call = core.getCurrentCall();
        if (call == null) {
            Log.i("[Call Manager] Switching camera while not in call");
            return;
        }

        // Null params are passed to update; the device chosen above was already set on the core.
        call.update(null);
    }

    /**
     * Returns 100 with no core, 310 with no current call, -1 when params can't be created and 0
     * once accepted. Low-bandwidth mode is turned off before answering.
     */
    public int acceptCall(MediaDirection videoDirection) {
        Core core = LinphoneManager.getCore();
        if (core == null) return 100;

        Call call = core.getCurrentCall();
        if (call == null) return 310;

        CallParams params = core.createCallParams(call);
        if (params != null) {
            params.enableLowBandwidth(false);
            setVideoDirection(core, params, videoDirection);
            call.acceptWithParams(params);
        } else {
            return -1;
        }

        Log.e("[Call Manager]  acceptCall VideoDirection:" + params.getVideoDirection());

        return 0;
    }

    /**
     * Video is switched on in the params first and switched off again only for Invalid. SendRecv
     * and SendOnly turn capture and display on, with preview on unless manual mode is set.
     * RecvOnly keeps only display, and Invalid turns all three off. Any other direction leaves the
     * core flags untouched. Audio is always set to SendRecv. With null params, only the core flags
     * change.
     */
    public void setVideoDirection(Core core, CallParams params, MediaDirection videoDirection) {

        if(params != null)
            params .enableVideo(true);
        if(videoDirection == MediaDirection.SendRecv || videoDirection == MediaDirection.SendOnly) {
            core.enableVideoPreview(!AndroidVideoCustomJniWrapper.isManualMode);
            core.enableVideoCapture(true);
            core.enableVideoDisplay(true);
        } else if(videoDirection == MediaDirection.RecvOnly) {
            core.enableVideoPreview(false);
            core.enableVideoCapture(false);
            core.enableVideoDisplay(true);
        } else if(videoDirection == MediaDirection.Invalid) {
            core.enableVideoPreview(false);
            core.enableVideoCapture(false);
            core.enableVideoDisplay(false);
            if(params != null)
            params.enableVideo(false);
        }
        if(params != null) {
            params.setAudioDirection(MediaDirection.SendRecv);
            params.setVideoDirection(videoDirection);
        }
    }

    /**
     * Uses the same return codes as acceptCall but answers a re-INVITE from the remote side
     * through acceptUpdate, and leaves the low-bandwidth flag as it is.
     */
    public int acceptCallUpdate(MediaDirection videoDirection) {
        Core core = LinphoneManager.getCore();
        if (core == null) return 100;

        Call call = core.getCurrentCall();
        if (call == null) return 310;

        CallParams params = core.createCallParams(call);
        if (params != null) {
            setVideoDirection(core, params, videoDirection);
            call.acceptUpdate(params);
        } else {
            return -1;
        }

        Log.e("[Call Manager]  acceptCallUpdate VideoDirection:" + params.getVideoDirection());
        return 0;
    }

    public void newOutgoingCall(String to, MediaDirection videoDirection) {
        if (to == null) return;

        Core core = LinphoneManager.getCore();

        ProxyConfig lpc = core.getDefaultProxyConfig();
        if (lpc == null) {
            Log.e("[Call Manager] ProxyConfig == null");
            return;
        }

        // A bare user name is expanded, so "alice" with proxy domain D becomes "sip:alice@D". A
        // name equal to this account's auth username is refused. Input already starting with "sip"
        // passes unchanged.
        if (!to.startsWith("sip")) {
            if (lpc.findAuthInfo() != null && to.equals(lpc.findAuthInfo().getUsername())) {
                Log.e("[Call Manager] Couldn't call to self : " + to);
                return;
            }
            to = "sip:" + to + "@" + lpc.getDomain();
        }

        Address address = core.interpretUrl(to);
        if (address == null) {
            Log.e("[Call Manager] Couldn't convert to String to Address : " + to);
            return;
        }

        // Compares the parsed address with this account's identity, so a full URI pointing to self
        // is refused even though the username check only runs for bare names.
        if (address.weakEqual(lpc.getIdentityAddress())) {
            Log.e("[Call Manager] Couldn't call to self : " + to);
            return;
        }

        // When the network is unreachable, no call is placed and the user sees a toast instead.
        if (core.isNetworkReachable()) {
            inviteAddress(address, videoDirection);
        } else {
            Toast.makeText(
                            mContext,
                            mContext.getString(R.string.error_network_unreachable),
                            Toast.LENGTH_LONG)
                    .show();
            Log.e("[Call Manager] Error: " + mContext.getString(R.string.error_network_unreachable));
        }
    }

    private void inviteAddress(Address address, MediaDirection videoDirection) {
        Log.d("[Call Manager] inviteAddress: video direction=" + videoDirection);
        Core core = LinphoneManager.getCore();
        // Null asks for params for a new call. If creation fails, the null params are still passed
        // to inviteAddressWithParams.
        CallParams params = core.createCallParams(null);

        if (params != null) {
            params.setAudioBandwidthLimit(0);
            setVideoDirection(core, params, videoDirection);
        }

        core.inviteAddressWithParams(address, params);
    }

    private boolean reinviteWithVideo(MediaDirection videoDirection) {
        Core core = LinphoneManager.getCore();
        Call call = core.getCurrentCall();

        if (call == null) {
            Log.e("[Call Manager] Trying to add video while not in call");
            return false;
        }

        // Returns false before any params are built when the remote params report low bandwidth.
        if (call.getRemoteParams().lowBandwidthEnabled()) {
            Log.e("[Call Manager] Remote has low bandwidth, won't be able to do video");
            return false;
        }

        CallParams params = core.createCallParams(call);
        if (params != null) {
            params.setAudioBandwidthLimit(0);
            setVideoDirection(core, params, videoDirection);
            call.update(params);
        }
        return true;
    }

    private void enableCamera(Call call, boolean enable) {
        if (call != null) {
            call.enableCamera(enable);
        }
    }

    public void destroy() {}
}
