// Stands in for liblinphone's CallParams (new Java API): the media settings of a call, only kept (no media).
package org.linphone.core;

public class CallParams {
    private boolean video, lowBandwidth;
    private MediaDirection audioDirection = MediaDirection.SendRecv, videoDirection = MediaDirection.SendRecv;
    private int audioBandwidthLimit;

    CallParams(CallParams from) {
        if (from == null) return;
        video = from.video;
        lowBandwidth = from.lowBandwidth;
        audioDirection = from.audioDirection;
        videoDirection = from.videoDirection;
        audioBandwidthLimit = from.audioBandwidthLimit;
    }

    public boolean videoEnabled() {
        return video;
    }

    public void enableVideo(boolean enable) {
        video = enable;
    }

    public boolean lowBandwidthEnabled() {
        return lowBandwidth;
    }

    public void enableLowBandwidth(boolean enable) {
        lowBandwidth = enable;
    }

    public MediaDirection getVideoDirection() {
        return videoDirection;
    }

    public void setVideoDirection(MediaDirection direction) {
        videoDirection = direction;
    }

    public void setAudioDirection(MediaDirection direction) {
        audioDirection = direction;
    }

    public void setAudioBandwidthLimit(int limit) {
        audioBandwidthLimit = limit;
    }
}
