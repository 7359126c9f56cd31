/*
 * Server address form shown in WelcomeActivity. onResume fills the IP and port fields from the
 * values saved under HWFACE_LOGIN_IP and HWFACE_LOGIN_PORT. Commit checks both values, saves them
 * with HWFaceCommonUtil.sharePut and returns to the login fragment. The scan button asks
 * WelcomeActivity to check the camera permission, and the back button returns to login without
 * saving.
 */
package com.jalmetor.facekey.main.fragment;

import android.Manifest;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalmetor.facekey.R;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;
import com.jalmetor.facekey.main.WelcomeActivity;
import com.jalmetor.facekey.main.utils.TextUtil;

/**
 * Web设置页
 */
public class WebSettingsFragment extends Fragment {
    @Bind(R.id.ip_edit)
    EditText ipEditText;
    @Bind(R.id.port_edit)
    EditText portEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_websettings, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so any unsaved edits are replaced by the stored values whenever
        // the page resumes.
        ipEditText.setText(HWFaceCommonUtil.shareGet("HWFACE_LOGIN_IP"));
        portEditText.setText(HWFaceCommonUtil.shareGet("HWFACE_LOGIN_PORT"));
    }

    @OnClick({R.id.commit_button, R.id.scan_button, R.id.login_back})
    public void onViewClicked(View view) {
        switch (view.getId()){
            case R.id.commit_button:
                //保存到SharedPreference
                String ip = ipEditText.getText().toString().trim();
                String port = portEditText.getText().toString().trim();

                // Both values are trimmed first, so spaces alone count as empty; the port must
                // then pass TextUtil.isInteger, and nothing is saved unless both checks pass.
                if("".equals(ip) || "".equals(port)) {
                    Toast.makeText(getActivity(), "IP和端口不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if(!TextUtil.isInteger(port)){
                    Toast.makeText(getActivity(), "请输入正确的端口号", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The IP is stored exactly as typed after trimming; the port is the only value
                // whose form is checked above.
                HWFaceCommonUtil.sharePut("HWFACE_LOGIN_IP", ip);
                HWFaceCommonUtil.sharePut("HWFACE_LOGIN_PORT", port);

                ((WelcomeActivity)getActivity()).showLoginFragment();
                break;
            // Passes the CAMERA permission name; what happens next is up to WelcomeActivity.
            case R.id.scan_button:
                ((WelcomeActivity) getActivity()).checkPermission(Manifest.permission.CAMERA);
                break;
            case R.id.login_back:
                ((WelcomeActivity)getActivity()).showLoginFragment();
                break;
        }
    }
}
