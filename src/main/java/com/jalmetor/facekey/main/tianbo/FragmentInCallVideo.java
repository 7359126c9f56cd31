/*
 * Video call screen for a call that is already connected. newInstance stores the call and reads
 * its Photo-Url custom header. onCreateView builds the name, the timer, the local and remote video
 * frames, and buttons for hang-up, open_lock (DTMF '*'), speaker and mic. renderCall updates the
 * label, timer and video from the call state. It runs on onResume with the stored call, and also
 * from a VoIP listener added in onActivityCreated and removed in onDestroy. onPause stops video
 * and onDestroy destroys it.
 */
package com.jalmetor.facekey.main.tianbo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmetor.facekey.R;
import com.zenridex.ucsdk.UCDevice;
import com.zenridex.ucsdk.UCVoipListener;

import java.util.Map;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

/**
 * mCall is set only by newInstance, not through arguments. A system-recreated instance has a null
 * mCall, shows no view and renders nothing.
 */
public class FragmentInCallVideo extends Fragment {
    private LinphoneCall mCall;
    private TextView mDisplayName;
    private Chronometer mChronometer;
    private LinearLayout mSpeaker;
    private LinearLayout mMic;
    private FrameLayout mVideoLocal;
    private FrameLayout mVideoRemote;
    private Map<String, String> map;
    private String photoUrl;
    private ImageView image_view;

    public static FragmentInCallVideo newInstance(LinphoneCall call) {
        FragmentInCallVideo fragment = new FragmentInCallVideo();
        fragment.mCall = call;

        // call must be non-null, because its remote params are read at once.
        fragment.photoUrl = call.getRemoteParams().getCustomHeader("Photo-Url");
        if (fragment.photoUrl != null) {
            Log.e("TAG", "地址: " + fragment.photoUrl);
            fragment.sendDataPhoto(fragment.photoUrl);
        }
        return fragment;
    }

    static Bitmap PicBitmap;

    public void sendDataPhoto(String photoUrl) {
    }

    UCVoipListener mVoIPListener = new UCVoipListener() {
        @Override
        public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
            renderCall(call);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mCall == null) {
            return null;
        }
        LinphoneAddress address = mCall.getRemoteAddress();
        // A call with no remote address also gets no view.
        if (address == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_incall_video, container, false);
        mDisplayName = view.findViewById(R.id.display_name);
        mChronometer = view.findViewById(R.id.chronometer);
        mVideoLocal = view.findViewById(R.id.videoLocal);
        mVideoRemote = view.findViewById(R.id.videoRemote);
        mSpeaker = view.findViewById(R.id.speaker);
        mMic = view.findViewById(R.id.mic);
        image_view = view.findViewById(R.id.image_view);
        mVideoRemote.setVisibility(View.VISIBLE);
        image_view.setVisibility(View.GONE);
        view.findViewById(R.id.hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UCDevice.getVoipManager().hangup();
            }
        });
        view.findViewById(R.id.open_lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UCDevice.getVoipManager().sendDtmf('*');
                UCDevice.getVoipManager().playDtmf('*');

            }
        });
        mSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current state is read from the manager on each click, so the toggle stays
                // correct even if the speaker was changed elsewhere; selected means speaker on.
                boolean speaker = !UCDevice.getVoipManager().isSpeakerEnabled();
                UCDevice.getVoipManager().enableSpeaker(speaker);
                mSpeaker.setSelected(speaker);
            }
        });
        mMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean mute = !UCDevice.getVoipManager().isMicMuted();
                UCDevice.getVoipManager().muteMic(mute);
                // The mic button is selected while the mic is live, which is the inverse of mute;
                // the starting state set below follows the same rule.
                mMic.setSelected(!mute);
            }
        });
        // Starting states come from the manager, so a rebuilt view matches the current audio
        // settings.
        mSpeaker.setSelected(UCDevice.getVoipManager().isSpeakerEnabled());
        mMic.setSelected(!UCDevice.getVoipManager().isMicMuted());
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is removed in onDestroy, not onDestroyView, so it can fire while there is
        // no view; the getView check in renderCall covers that gap.
        UCDevice.getVoipManager().addListener(mVoIPListener);
    }

    // 关闭视频通话结束时关闭视频，释放SurfaceView给其他界面使用
    @Override
    public void onDestroy() {
        super.onDestroy();
        UCDevice.getVoipManager().destroyVideo();
        UCDevice.getVoipManager().removeListener(mVoIPListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        renderCall(mCall);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Video stays stopped while paused; on resume, renderCall restarts it if streams are
        // running and the remote side has video enabled.
        UCDevice.getVoipManager().stopVideo();
    }

    /**
     * Called with the listener's call and with mCall from onResume. It needs the views from
     * onCreateView, so without them it does nothing.
     */
    protected void renderCall(LinphoneCall call) {
        if (getView() == null) {
            return;
        }
        // When called from the listener, call may be a different call from mCall, but the timer
        // below always uses mCall's duration.
        LinphoneAddress address = call.getRemoteAddress();
        if (address == null) {
            return;
        }
        LinphoneCall.State state = call.getState();
        String number = address.getUserName();
        mDisplayName.setText(number + "通话中");
        if (state == LinphoneCall.State.StreamsRunning) {
            // Sets the base getDuration seconds in the past. With 42 s elapsed and elapsedRealtime
            // at 100000 ms, the base is 58000 and the chronometer shows 00:42 and counts on.
            mChronometer.setBase(SystemClock.elapsedRealtime() - mCall.getDuration() * 1000);
            mChronometer.start();
            if (call.getRemoteParams().getVideoEnabled()) {
                // Runs again on every StreamsRunning render, including each onResume.
                UCDevice.getVoipManager().startVideo(mVideoLocal, mVideoRemote, 1024);
            }
        } else if (state == LinphoneCall.State.Paused || state == LinphoneCall.State.PausedByRemote) {
            // Hold stops the timer, puts a hold label in its place and stops video; a later
            // StreamsRunning restarts both.
            mChronometer.stop();
            mChronometer.setText("通话保持");
            UCDevice.getVoipManager().stopVideo();


        } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error) {
            // Any other state leaves the views as they are.
            mChronometer.stop();
            mChronometer.setText("通话结束");
        }
    }


    public static Bitmap stringtoBitmap(String string) {
        //将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            // A null or non-Base64 string throws, and the catch below turns that into a null
            // return; bytes that are not an image make decodeByteArray return null.
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
