package com.jalmetor.facekey.main.voip;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hanvon.sdk.voip.utils.HanvonVoipManager;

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
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView name = new TextView(this);
        name.setTextSize(24);
        name.setText(getIntent().getStringExtra("name"));
        Button answer = new Button(this);
        answer.setText("接听");
        answer.setOnClickListener(v -> callManager.acceptCall(MediaDirection.RecvOnly));
        Button hangup = new Button(this);
        hangup.setText("挂断");
        hangup.setOnClickListener(v -> callManager.terminateCurrentCallOrConferenceOrAll());
        layout.addView(name);
        layout.addView(answer);
        layout.addView(hangup);
        setContentView(layout);
        HanvonVoipManager.addListener(listener);
        if (VoIPService.currentState == Call.State.End) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        HanvonVoipManager.removeListener(listener);
        super.onDestroy();
    }
}
