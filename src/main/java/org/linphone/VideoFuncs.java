/*
 * Static helpers that drive the Linphone core held by LinphoneManager: they toggle video on a live
 * call by updating its parameters, and set codec, bitrate, port and resolution preferences on the
 * core. The configuration helpers return quietly when no core is available.
 */
package org.linphone;

import android.text.TextUtils;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.PayloadType;
import org.linphone.core.VideoSize;
import org.linphone.mediastream.Log;

public class VideoFuncs {
    private static final int MIN_VIDEO_PORT = 10000;
    private static final int MAX_VIDEO_PORT = 50000;

    /**
     * Ordered from smallest to largest frame; setVideoResolution indexes this array, so 0 selects
     * QCIF and 4 selects 720p.
     */
    private static final VideoSize[] VIDEO_SIZES = new VideoSize[]{
            VideoSize.VIDEO_SIZE_QCIF,
            VideoSize.VIDEO_SIZE_QVGA,
            VideoSize.VIDEO_SIZE_CIF,
            VideoSize.VIDEO_SIZE_VGA,
            VideoSize.VIDEO_SIZE_720P
    };

    /**
     * 添加视频
     */
    public static boolean addVideo(LinphoneCall call) {
        if (call != null) {
            // A null call skips the camera step but is still passed on, and the result is whatever
            // reinviteWithVideo returns.
            call.enableCamera(true);
        }
        return reinviteWithVideo(call);
    }

    /**
     * 取消视频
     */
    public static boolean cancelVideo(LinphoneCall call) {
        LinphoneCore lc = LinphoneManager.getLc();

        if (call == null) {
            Log.e("Trying to reinviteWithVideo while not in call: doing nothing");
            return false;
        }

        LinphoneCallParams params = call.getCurrentParamsCopy();

        boolean isRemoteVideoAllowed = params.getVideoEnabled();
        // When the current parameters already have video off there is nothing to drop, so no
        // update is sent and false is returned.
        if (!isRemoteVideoAllowed) {
            return false;
        }

        params.setVideoEnabled(false);
        params.setAudioBandwidth(40);

        // True only when the core accepts the update, which it signals by returning 0.
        return lc.updateCall(call, params) == 0;
    }

    public static boolean reinviteWithVideo(LinphoneCall call) {
        return CallManager.getInstance().a();
    }

    /**
     * 设置视频比特率
     */
    public static void setVideoBitrate(int bitrate) {
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc == null) {
            return;
        }
        PayloadType videoCodecs[] = lc.getVideoCodecs();
        // Every video payload type gets the same bitrate, so 512 is applied to H264 and VP8 alike.
        for (PayloadType type : videoCodecs) {
            lc.setPayloadTypeBitrate(type, bitrate);
        }
    }

    public static void setVideoParams() {
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc == null) {
            return;
        }
        lc.setVideoPortRange(MIN_VIDEO_PORT, MAX_VIDEO_PORT);
        lc.setVideoPolicy(true, true);
        lc.enableDownloadOpenH264(false);
        lc.enableVideo(true, true);

        // Only H264 and VP8 are touched: H264 is switched on, VP8 off, and any other codec keeps
        // its state; a failure on one codec is printed and the loop goes on.
        PayloadType videoCodecs[] = lc.getVideoCodecs();
        for (PayloadType type : videoCodecs) {
            if (TextUtils.equals(type.getMime(), "H264")) {
                try {
                    lc.enablePayloadType(type, true);
                } catch (LinphoneCoreException e) {
                    e.printStackTrace();
                }
            }

            if (TextUtils.equals(type.getMime(), "VP8")) {
                try {
                    lc.enablePayloadType(type, false);
                } catch (LinphoneCoreException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 设置视频分辨率
     */
    public static void setVideoResolution(int index) {
        try {
            LinphoneCore core = LinphoneManager.getLc();
            // An index outside 0 to 4 throws inside the try and is only printed, so the preferred
            // size stays unchanged.
            core.setPreferredVideoSize(VIDEO_SIZES[index]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
