/*
 * Reuses the web-settings layout to edit the stored server IP and port. It reloads both values
 * whenever the page resumes, checks them on commit, saves both through HWFaceCommonUtil and
 * returns to the settings menu. Back and commit both end in the host's showSettingsFragment.
 */
package com.jalmetor.facekey.main.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.jalmetor.facekey.R;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;
import com.jalmetor.facekey.main.SettingsActivity;
import com.jalmetor.facekey.main.utils.TextUtil;

/**
 * Edits the server IP and port from the settings; the same form as WebSettingsFragment without
 * the scan button.
 */
public class IpPortEditFragment extends Fragment {
    /**
     * Found by id in onCreateView rather than through ButterKnife, so they stay set for the
     * fragment's life.
     */
    EditText ipEditText;
    EditText portEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_websettings, container, false);
        ipEditText = view.findViewById(R.id.ip_edit);
        portEditText = view.findViewById(R.id.port_edit);
        // The shared layout includes a scan button that this page hides.
        view.findViewById(R.id.scan_button).setVisibility(View.GONE);
        view.findViewById(R.id.login_back).setOnClickListener(v -> back());
        view.findViewById(R.id.commit_button).setOnClickListener(v -> commit());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so any unsaved edits are replaced by the stored values.
        ipEditText.setText(HWFaceCommonUtil.shareGet("HWFACE_LOGIN_IP"));
        portEditText.setText(HWFaceCommonUtil.shareGet("HWFACE_LOGIN_PORT"));
    }

    private void commit() {
        String ip = ipEditText.getText().toString().trim();
        String port = portEditText.getText().toString().trim();
        // The input is trimmed first, so "  " counts as empty and shows a toast without saving.
        if ("".equals(ip) || "".equals(port)) {
            Toast.makeText(getActivity(), "IP和端口不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (!TextUtil.isInteger(port)) {
            Toast.makeText(getActivity(), "请输入正确的端口号", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both values are written only after both checks pass; the IP is checked for emptiness
        // only.
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_IP", ip);
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_PORT", port);
        back();
    }

    /**
     * The cast requires the host to be a SettingsActivity.
     */
    public void back() {
        ((SettingsActivity) getActivity()).showSettingsFragment();
    }
}
