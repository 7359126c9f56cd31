/*
 * Shows the signed-in user's profile page: avatar, name, employee number and branch, a four-entry
 * menu and an exit button. Network calls use OkHttp's enqueue, whose callbacks do not run on the
 * main thread, so every view update and toast is posted as a Message to the handler field and
 * applied there. The menu's face entry fetches the stored pictures, clears the local image folder,
 * writes and caches the new pictures, then opens FaceRegisterActivity for a result. When that
 * result returns, the avatar is requested again so the header can show a new registration.
 */
package com.jalmetor.facekey.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.jalmetor.facekey.R;
import com.jalmetor.facekey.checkWork.bean.GetServiceFeatureBean;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;
import com.jalmetor.facekey.main.AboutActivity;
import com.jalmetor.facekey.main.FaceRegisterActivity;
import com.jalmetor.facekey.main.MainActivity;
import com.jalmetor.facekey.main.SettingsActivity;
import com.jalmetor.facekey.main.WebActivity;
import com.jalmetor.facekey.main.constant.Const;
import com.jalmetor.facekey.main.exception.MyUncaughtExceptionHandler;
import com.jalmetor.facekey.main.utils.FileUtil;
import com.jalmetor.facekey.main.utils.HttpUtil;
import com.jalmetor.facekey.main.utils.ImageUtil;
import com.jalmetor.facekey.main.utils.TextUtil;
import com.jalmetor.facekey.main.widget.BaseDialog;
import com.jalmetor.facekey.main.widget.BitmapHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的
 */
public class MyFragment extends ViewPagerFragment {
	@Bind(R.id.avatar)
	CircleImageView avatar;
	@Bind(R.id.name)
	TextView name;
	@Bind(R.id.employee_no)
	TextView employeeNo;
	@Bind(R.id.dividing)
	TextView dividing;
	@Bind(R.id.apartment)
	TextView apartment;
	@Bind(R.id.list_view)
	ListView listView;
	/**
	 * Message codes for the handler; the last value is instead the request code passed to
	 * startActivityForResult and checked in onActivityResult.
	 */
	private final int UPDATE_AVATAR = 1,
			GOTO_ACTIVITY = 2,
			SHOW_TOAST = 3,
			REGISTER_REQUEST_CODE = 4;
	/**
	 * Kept in a field so the button lambdas built together with the dialog can dismiss that same
	 * instance.
	 */
	BaseDialog exitDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so no container applies the layout parameters declared on the
		// root of fragment_my.
		View view = View.inflate(getContext(), R.layout.fragment_my, null);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	protected void onFragmentFirstVisible() {
		// The parent implementation calls init(), so the profile data and menu are filled in
		// before bottom bar button 2 is coloured.
		super.onFragmentFirstVisible();
		((MainActivity) getActivity()).coloringButton(2);
	}

	@Override
	protected void onFragmentVisibleChange(boolean isVisible) {
		super.onFragmentVisibleChange(isVisible);
		// Recolours bottom bar button 2 each time the page becomes visible again.
		if(isVisible)
			((MainActivity) getActivity()).coloringButton(2);
	}

	@Override
	protected void init() {
		// Starts the asynchronous avatar request first; the text fields below are filled at once
		// from saved values without waiting for it.
		downloadAvatar();
		name.setText(HWFaceCommonUtil.shareGet("HWFACE_LOGIN_NAME"));
		employeeNo.setText(HWFaceCommonUtil.shareGet("HWFACE_LOGIN_ID"));
		dividing.setVisibility(View.VISIBLE);
		apartment.setText(HWFaceCommonUtil.shareGet("HWFACE_LOGIN_BRANCHNAME"));
		initListView();
	}

	private void initListView() {
		List<Map<String, Object>> mapList = new ArrayList<>();
		// One row per icon; Const.LIST_VIEW_TEXT is read at the same index, so it must hold at
		// least as many entries as LIST_VIEW_ICON.
		for (int i = 0; i < Const.LIST_VIEW_ICON.length; i++) {
			Map<String, Object> map = new HashMap<>();
			map.put("icon", Const.LIST_VIEW_ICON[i]);
			map.put("text", getString(Const.LIST_VIEW_TEXT[i]));
			mapList.add(map);
		}

		// The keys "icon" and "text" map, in order, onto the two view ids of the row layout.
		SimpleAdapter listViewAdapter = new SimpleAdapter(getContext(), mapList, R.layout.list_view_item,
		new String[]{"icon", "text"},
		new int[]{R.id.list_view_icon, R.id.list_view_text});
		listView.setAdapter(listViewAdapter);
		listView.setOnItemClickListener((parent, v, position, id) -> {
			// Positions follow the order of the Const arrays; a position outside 0 to 3 matches no
			// case and does nothing.
			switch (position) {
				case 0:
					//开门记录
					Intent intent = new Intent(getActivity(), WebActivity.class);
					intent.putExtra("url", "/intercomRecord");
					startActivity(intent);
					break;
				case 1:
					//我的人脸
					showWaitDialog();
					// The wait dialog shown just above stays up until the handler either opens the
					// registration page or shows a toast, because ViewPagerFragment.showToast also
					// hides it.
					downloadPhoto();
					break;
				case 2:
					//设置
					startActivity(new Intent(getActivity(), SettingsActivity.class));
					break;
				case 3:
					//关于
					startActivity(new Intent(getActivity(), AboutActivity.class));
					break;
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
	}
	@OnClick({R.id.exit_button})
	public void onViewClicked(View view) {
		if(view.getId() == R.id.exit_button) {
			// The width is computed as SCREEN_WIDTH * 4 / 5 with the multiplication first, so a
			// width of 1080 gives 4320 / 5 = 864, whereas integer 4 / 5 alone would be 0.
			exitDialog = new BaseDialog.Builder(getContext())
					.setTitle("提示")
					.setContent("退出当前账号")
					.setCancelButtonListener(v -> exitDialog.dismiss())
					.setOkButtonListener(v -> {
						exitDialog.dismiss();
						// CLEAR_TOP together with SINGLE_TOP closes the activities above an
						// existing MainActivity in the task and delivers the intent to that
						// instance instead of creating a new one.
						Intent intent = new Intent(getActivity(), MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					})
					.setWidth(Const.SCREEN_WIDTH * 4 / 5)
					.build();
			exitDialog.show();
		}
	}

	/**
	 * 下载头像
	 */
	private void downloadAvatar() {
		String token = HWFaceCommonUtil.shareGet("HWFACE_LOGIN_TOKEN");
		HashMap<String, String> params = new HashMap<>();
		params.put("token", token);
		// This request sends picType 2; downloadPhoto sends 1 to the feature endpoint.
		params.put("picType", "2");
		// The path first goes through TextUtil.getUrl on its own, and that result goes through
		// again together with the token and picType map.
		String url = TextUtil.getUrl(TextUtil.getUrl("/manage/mobiSetting/getEmployeeFeaturePicToMobi.do"), params);
		Request request = new Request.Builder().url(url).get().build();
		Call call = HttpUtil.getClient().newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// Posted through the handler because this callback does not run on the main
				// thread.
				showToastOnly("获取头像失败");
			}

			@Override
			public void onResponse(Call call, final Response response) throws IOException {
				try {
					String resultStr = response.body().string();
					// Expects a body shaped like {"result":{"picStr":...}}; a missing key throws
					// JSONException, which is only logged, so the avatar stays as it was.
					String photoStr = new JSONObject(resultStr).getJSONObject("result").getString("picStr");
					// An empty value or the literal text "null" leaves the current avatar in place
					// instead of trying to decode it.
					if(TextUtils.isEmpty(photoStr) || "null".equals(photoStr))
						return;
					//更新头像
					Message.obtain(handler, UPDATE_AVATAR, photoStr).sendToTarget();
				} catch(JSONException e) {
					MyUncaughtExceptionHandler.writeLog(e);
				}
			}
		});
	}

	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that creates the fragment, where view changes are made.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// msg.obj is the picStr text sent by downloadAvatar, which
				// ImageUtil.stringToBitmap turns into the avatar bitmap.
				case UPDATE_AVATAR:
					//更新头像
					avatar.setImageBitmap(ImageUtil.stringToBitmap((String) msg.obj));
					break;
				case GOTO_ACTIVITY:
					GetServiceFeatureBean bean = (GetServiceFeatureBean) msg.obj;
					String standardPhoto = bean.getResult().getPicStr();
					String maskPhoto = bean.getResult().getPicMaskStr();
					//清空之前缓存的照片
					FileUtil.deleteFile(Const.IMAGE_SAVE_PATH);

					// Runs after FileUtil.deleteFile has emptied IMAGE_SAVE_PATH, so older files
					// there are gone before the new pictures are written and loaded into
					// BitmapHolder.
					savePhoto(standardPhoto, maskPhoto);
					//将照片初始化到内存
					BitmapHolder.initBitmap(standardPhoto, maskPhoto);
					//跳转到注册页面
					Intent intent = new Intent(getActivity(), FaceRegisterActivity.class);
					// This request code makes onActivityResult reload the avatar once registration
					// returns.
					startActivityForResult(intent, REGISTER_REQUEST_CODE);
					hideWaitDialog();
					break;
				case SHOW_TOAST:
					showToast((String) msg.obj);
					break;
			}
		}
	};

	/**
	 * 本地是否有照片
	 */
	private boolean hasLocalPhoto() {
		// Returns true only when IMAGE_SAVE_PATH exists as a directory holding a file named
		// standard_base64.txt; a missing path or a plain file gives false.
		File file = new File(Const.IMAGE_SAVE_PATH);
		if(file.exists() && file.isDirectory()) {
			for (File f : file.listFiles()) {
				if(f.getName().equals("standard_base64.txt"))
					return true;
			}
		}
		return false;
	}

	/**
	 * 下载照片
	 */
	private void downloadPhoto() {
		String token = HWFaceCommonUtil.shareGet("HWFACE_LOGIN_TOKEN");
		HashMap<String, String> params = new HashMap<>();
		params.put("token", token);
		// Sends picType 1 to the endpoint returned by HWFaceCommonUtil.getGetFeature().
		params.put("picType", "1");
		String url = TextUtil.getUrl(HWFaceCommonUtil.getGetFeature(), params);
		Request request = new Request.Builder().url(url).get().build();
		Call call = HttpUtil.getClient().newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				showToastOnly(getString(R.string.err_connect_server));
			}

			@Override
			public void onResponse(Call call, final Response response) {
				try {
					String responseStr = response.body().string();
					GetServiceFeatureBean bean = new Gson().fromJson(responseStr, GetServiceFeatureBean.class);
					// Only code 0 opens registration; any other code shows the request error, and
					// that toast also closes the wait dialog opened by the menu click.
					if(bean.getCode() == 0) {
						Message.obtain(handler, GOTO_ACTIVITY, bean).sendToTarget();
					} else {
						showToastOnly(getString(R.string.err_request));
					}
				} catch (IOException e) {
					// An IOException while reading the body shows the JSON error text and, through
					// showToast, closes the wait dialog.
					showToastOnly(getString(R.string.err_json));
				}
			}
		});
	}

	private void savePhoto(String imageStr, String maskStr) {
		// Each picture is written only when non-empty, so a reply without a mask string produces
		// no mask file.
		if(!TextUtil.isEmpty(imageStr))
			FileUtil.writeToFile(imageStr, Const.STANDARD_PHOTO_PATH, false);

		if(!TextUtil.isEmpty(maskStr))
			FileUtil.writeToFile(maskStr, Const.MASK_PHOTO_PATH, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads for any result code, including a cancelled registration.
		if(requestCode == REGISTER_REQUEST_CODE)
			//为了更新头像，所以重新请求头像
			downloadAvatar();
	}

	/**
	 * Can be called from any thread; the text reaches showToast on the handler's thread.
	 */
	private void showToastOnly(String text) {
		Message.obtain(handler, SHOW_TOAST, text).sendToTarget();
	}
}
