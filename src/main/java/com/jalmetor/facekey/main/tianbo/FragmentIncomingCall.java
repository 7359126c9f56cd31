/*
 * Ringing screen for an incoming call that shows the caller's user name from the call's remote
 * address, with answer and decline buttons. The call comes from newInstance and lives only in a
 * field, so a recreated instance, or a call with no remote address, gets no view. Answering leaves
 * this screen in place, and CallActivity replaces it once streams run. Declining hangs up and
 * closes the activity at once.
 */
package com.jalmetor.facekey.main.tianbo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmetor.facekey.R;
import com.zenridex.ucsdk.UCDevice;

import java.util.Map;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;

public class FragmentIncomingCall extends Fragment implements View.OnClickListener {
    private LinphoneCall mCall;
    private TextView tv_user_name;
    private TextView tv_call_num;
    private ImageView btn_call_decline;
    private ImageView btn_call_answer;
    private Map<String, String> map;

    public static FragmentIncomingCall newInstance(LinphoneCall call) {
        FragmentIncomingCall fragment = new FragmentIncomingCall();
        fragment.mCall = call;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mCall == null) {
            return null;
        }

        LinphoneAddress address = mCall.getRemoteAddress();
        if (address == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_incoming_call, container, false);
        tv_user_name = view.findViewById(R.id.tv_user_name);
        tv_call_num = view.findViewById(R.id.tv_call_num);
        btn_call_decline = view.findViewById(R.id.btn_call_decline);
        btn_call_answer = view.findViewById(R.id.btn_call_answer);
        // The user part of the remote address is what gets displayed as the number.
        String number = address.getUserName();
        Log.e("TAG", "名字: " + number);
        tv_call_num.setText(number);
        btn_call_decline.setOnClickListener(this);
        btn_call_answer.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("TAG", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("TAG", "onResume");
    }

    @Override
    public void onClick(View v) {
        // Any other id does nothing.
        switch (v.getId()) {
            case R.id.btn_call_answer:// 点击电话接听图标，接听电话
                // No view change happens here; the switch to video is driven by the call state in
                // CallActivity.
                UCDevice.getVoipManager().accept(true);
                break;
            case R.id.btn_call_decline:// 点击挂断图标，挂断电话并关闭界面
                UCDevice.getVoipManager().hangup();
                // Closes at once instead of waiting for the delayed close that CallActivity does
                // on CallEnd.
                getActivity().finish();
                break;
        }
    }
}
