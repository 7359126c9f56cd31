/*
 * Password change form inside SettingsActivity. A tap on commit disables the button and checks the
 * three fields. It then MD5-hashes the old and new passwords with TextUtil.md5 and posts both with
 * the saved login token. The OkHttp callback hands the raw reply, or a failure code, to the
 * handler, which shows a toast and returns to MainActivity when the reply reports success.
 * showToast re-enables the button, so the validation failures and each handled reply make it
 * usable again.
 */
package com.jalmetor.facekey.main.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalmetor.facekey.R;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;
import com.jalmetor.facekey.main.MainActivity;
import com.jalmetor.facekey.main.SettingsActivity;
import com.jalmetor.facekey.main.utils.HttpUtil;
import com.jalmetor.facekey.main.utils.TextUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码的页面
 */
public class PasswordEditFragment extends Fragment {
	@Bind(R.id.tv_title)
	TextView tvTitle;
	@Bind(R.id.old_password)
	EditText oldPasswordEdit;
	@Bind(R.id.new_password)
	EditText newPasswordEdit;
	@Bind(R.id.sure_password)
	EditText surePasswordEdit;
	@Bind(R.id.commit_button)
	Button commitButton;

	/**
	 * Message codes passed from the network callback to the handler.
	 */
	private final int CHANGE_FAIL = 1,
					  CHANGE_SUCCESS = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_password_edit, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Set in onStart, so the title is applied each time the fragment starts.
		tvTitle.setText(getResources().getText(R.string.password_edit));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
	}

	@OnClick({R.id.iv_back_icon, R.id.commit_button})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			// The cast requires the host activity to be SettingsActivity.
			case R.id.iv_back_icon:
				((SettingsActivity)getActivity()).showSettingsFragment();
				break;
			case R.id.commit_button:
				// Disabled first so a second tap cannot start another request while this one is
				// pending.
				commitButton.setEnabled(false);
				String oldPwd = oldPasswordEdit.getText().toString().trim();
				String newPwd = newPasswordEdit.getText().toString().trim();
				String surePwd = surePasswordEdit.getText().toString().trim();

				// Fields are trimmed, so input of only spaces counts as empty, and the match check
				// below compares trimmed values, so "abc " equals "abc".
				if(oldPwd.equals("") || newPwd.equals("") || surePwd.equals("")) {
					showToast("输入不能为空");
				} else if (!newPwd.equals(surePwd)) {
					showToast("新密码和确认密码不一致");
				} else {
					// Only the hashes are sent; the confirm field is used just for the match check
					// above.
					changePassword(TextUtil.md5(oldPwd), TextUtil.md5(newPwd));
				}
				break;
		}
	}

	/**
	 * 修改密码
	 */
	private void changePassword(String oldPassword, String newPassword) {
		String url = TextUtil.getUrl("/manage/m/changePassword.do");
		String token = HWFaceCommonUtil.shareGet("HWFACE_LOGIN_TOKEN");

		FormBody.Builder builder = new FormBody.Builder();
		builder.add("oldpwd", oldPassword);
		builder.add("newpwd", newPassword);
		builder.add("token", token);

		Request request = new Request.Builder().url(url).post(builder.build()).build();
		Call call = HttpUtil.getClient().newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// A network failure is posted as an empty message, which the handler turns into
				// the connection error toast.
				handler.sendEmptyMessage(CHANGE_FAIL);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Any HTTP reply, whatever its status, is passed on as text for the handler to
				// parse.
				Message.obtain(handler, CHANGE_SUCCESS, response.body().string()).sendToTarget();
			}
		});
	}

	/**
	 * 回调处理; an answer that comes after the page has left its screen is dropped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isAdded()) {
				return;
			}
			switch(msg.what) {
				case CHANGE_FAIL:
					showToast(getString(R.string.err_connect_server));
					break;

				case CHANGE_SUCCESS:
					try {
						JSONObject jsonObject = new JSONObject((String) msg.obj);
						// The server's "message" is shown for both outcomes; a missing "message"
						// or "success" key throws JSONException and shows the JSON error instead.
						showToast(jsonObject.getString("message"));
						if(jsonObject.getBoolean("success")) {
							Intent intent = new Intent(getActivity(), MainActivity.class);
							// An existing MainActivity is reused and the activities above it are
							// closed.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						}
					} catch (JSONException e) {
						showToast(getString(R.string.err_json));
					}
					break;
			}
		}
	};

	/**
	 * 显示Toast
	 */
	private void showToast(String msg) {
		// Re-enabling here ties the button's state to each toast this page shows.
		commitButton.setEnabled(true);
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
