// Stands in for liblinphone's LinphoneAuthInfo (old 3.x Java API) over the new-API stand-in AuthInfo.
package org.linphone.core;

public class LinphoneAuthInfo {
    private final AuthInfo info;

    LinphoneAuthInfo(AuthInfo info) {
        this.info = info;
    }

    public void setPassword(String password) {
        info.setPassword(password);
    }
}
