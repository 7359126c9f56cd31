// Stands in for liblinphone's CoreListener (new Java API): the Core's events the app handles.
package org.linphone.core;

public interface CoreListener {
    void onCallStateChanged(Core core, Call call, Call.State state, String message);

    void onAuthenticationRequested(Core core, AuthInfo authInfo, AuthMethod method);
}
