/*
 * Full-screen call screen that holds one fragment and follows the current Linphone call. At
 * creation it shows FragmentIncomingCall if the current call is ringing in, and otherwise leaves
 * the container empty. A VoIP listener, added in onCreate and removed in onDestroy, swaps in
 * FragmentInCallVideo when media streams run. It also closes the activity 400 ms after the call
 * ends or fails. Back hangs up a live call instead of leaving.
 */
package com.jalmetor.facekey.main.tianbo;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenridex.ucsdk.UCDevice;
import com.zenridex.ucsdk.UCVoipListener;

import org.linphone.LinphoneManager;
import org.linphone.UIThreadDispatcher;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

public class CallActivity extends SingleFragmentActivity {
    UCVoipListener mVoIPListener = new UCVoipListener() {
        @Override
        public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
            if (state == LinphoneCall.State.StreamsRunning) {// 已经接通，切换为通话界面
                // A new fragment replaces the old one each time StreamsRunning is reported for the
                // call.
                changeFragment(FragmentInCallVideo.newInstance(call), null);
            } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error) {// 通话结束/通话错误，延时关闭界面
                UIThreadDispatcher.Dispatch(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 400);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonStyle.fullScreen(this);
        // super.onCreate has already chosen the first fragment by now, so a state change reported
        // before this line is not seen by the listener.
        UCDevice.getVoipManager().addListener(mVoIPListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UCDevice.getVoipManager().removeListener(mVoIPListener);
    }

    @Override
    protected Fragment createFragment() {
        LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
        // With no call, or a call in any state other than IncomingReceived, nothing is added and
        // the container stays empty until StreamsRunning arrives.
        if (call == null) {
            return null;
        }
        if (call.getState() == LinphoneCall.State.IncomingReceived) {
            return FragmentIncomingCall.newInstance(call);
        } else {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        LinphoneCall call = LinphoneManager.getLc().getCurrentCall();
        if (call == null) {
            // Back leaves normally only when there is no call. A live call is hung up and the
            // CallEnd handling closes the screen, while an ended or released call makes back do
            // nothing.
            super.onBackPressed();
        } else {
            LinphoneCall.State state = call.getState();
            if (state != LinphoneCall.State.CallEnd && state != LinphoneCall.State.Error && state != LinphoneCall.State.CallReleased) {
                UCDevice.getVoipManager().hangup();
            }
        }
    }
}
