// Stands in for liblinphone's LinphoneCallParams (old 3.x Java API) over the new-API stand-in CallParams.
package org.linphone.core;

public class LinphoneCallParams {
    final CallParams params;

    LinphoneCallParams(CallParams params) {
        this.params = params;
    }

    public boolean getVideoEnabled() {
        return params.videoEnabled();
    }

    public void setVideoEnabled(boolean enable) {
        params.enableVideo(enable);
    }

    /** The line carries no SIP headers. */
    public String getCustomHeader(String name) {
        return null;
    }
}
