/*
 * Registers a call-state listener for the activity's lifetime and also reads the static state
 * VoIPService keeps. A call that ended before this screen appeared still closes it.
 */
package com.jalmetor.facekey.main.voip;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.hanvon.sdk.voip.utils.HanvonVoipManager;
import com.jalmetor.facekey.R;

import org.linphone.call.CallManager;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.MediaDirection;

/**
 * Incoming intercom call: the caller's name, answer and decline / hang up. Closes when the call ends.
 */
public class IncomingCallActivity extends Activity {
    private CallManager callManager;

    private final CoreListenerStub listener = new CoreListenerStub() {
        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            if (state == Call.State.End) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callManager = new CallManager(this);
        setContentView(R.layout.activity_incoming_call);
        ((TextView) findViewById(R.id.tv_user_name)).setText(getIntent().getStringExtra("name"));
        // RecvOnly answers so that the device receives the caller's media without sending its own.
        findViewById(R.id.btn_call_answer).setOnClickListener(v -> callManager.acceptCall(MediaDirection.RecvOnly));
        // The same button declines a ringing call and hangs up an answered one, ending the current
        // call, the conference or all calls.
        findViewById(R.id.btn_call_decline).setOnClickListener(v -> callManager.terminateCurrentCallOrConferenceOrAll());
        HanvonVoipManager.addListener(listener);
        // This check runs after the listener is added, so an end that happens before the check is
        // caught here and one that happens after is caught by the listener.
        if (VoIPService.currentState == Call.State.End) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removed here so the SDK stops holding a listener that refers to this finished activity.
        HanvonVoipManager.removeListener(listener);
        super.onDestroy();
    }
}
