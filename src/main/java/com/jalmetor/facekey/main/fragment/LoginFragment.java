/*
 * Shows the login form, posts the credentials as a form to the configured server, and copies the
 * returned account profile into shared preferences. A login click checks the protocol box, the
 * saved IP and port, and the typed fields, then saves the credentials and runs login on a pooled
 * thread. OkHttp's callback posts either the body or the IOException to the handler, which runs on
 * the thread that built it and updates the UI. Every exit after the progress dialog appears goes
 * through showToast, which also dismisses it.
 */
package com.jalmetor.facekey.main.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.jalmetor.facekey.R;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;
import com.jalmetor.facekey.main.WelcomeActivity;
import com.jalmetor.facekey.main.bean.LoginBean;
import com.jalmetor.facekey.main.constant.Const;
import com.jalmetor.facekey.main.exception.MyUncaughtExceptionHandler;
import com.jalmetor.facekey.main.push.PushHelper;
import com.jalmetor.facekey.main.thread.ThreadPool;
import com.jalmetor.facekey.main.utils.FileUtil;
import com.jalmetor.facekey.main.utils.HttpUtil;
import com.jalmetor.facekey.main.utils.TextUtil;
import com.jalmetor.facekey.main.widget.span.MessageLinkSpan;
import com.jalmetor.facekey.main.widget.span.NoUnderLineSpan;
import com.syd.oden.circleprogressdialog.core.CircleProgressDialog;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment {
    /**
     * Assigned by the generated view binder in onCreateView and set to null in onDestroyView, so
     * they are only usable between those two callbacks.
     */
    EditText usernameEditText;
    EditText passwordEditText;
    CheckBox cb_protocol;
    TextView tv_protocol;

    /**
     * Created on the first login attempt and reused for later ones.
     */
    CircleProgressDialog circleProgressDialog;
    private Gson gson = new Gson();
    /**
     * Message codes for the handler: LOGIN_SUCCESS carries the raw response body String, and
     * LOGIN_FAIL carries the IOException from OkHttp.
     */
    private final int LOGIN_SUCCESS = 1, LOGIN_FAIL = 2;
    /**
     * Built with the no-argument constructor, so it delivers messages on the looper of the thread
     * that constructs the fragment; this is how the OkHttp background callback reaches toasts and
     * views.
     */
    private Handler handler = new Handler() {

    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    			case LOGIN_SUCCESS:
    				try {
    					String loginResult = (String) msg.obj;
    					// Every HTTP response arrives here whatever its status. A body that isn't
    					// JSON, or that lacks a boolean "success", throws JSONException and ends
    					// in the err_json toast.
    					JSONObject jsonObject = new JSONObject(loginResult);
    					boolean success = jsonObject.getBoolean("success");
    					Log.d("login", "success: " + success);
    					if (success) {
    						LoginBean loginBean = null;
    						// A Gson failure is logged and toasted and leaves loginBean null, so
    						// nothing is stored and there is no navigation.
    						try {
    							//解析返回得登陆数据
    							loginBean = gson.fromJson(loginResult, LoginBean.class);
    						} catch (Exception e) {
    							MyUncaughtExceptionHandler.writeLog(e);
    							showToast(getString(R.string.err_json));
    						}
    						if (null != loginBean) {
    							// The state flag and profile are written before gotoMain, so the
    							// next screen reads the new values.
    							HWFaceCommonUtil.sharePut("HWFACE_LOGIN_STATE", 2); //登陆成功
    							saveLoginData(loginBean );  //存储登陆数据
    							FileUtil.deleteFile(Const.IMAGE_SAVE_PATH);  //删除保存的图片
    							showToast(getString(R.string.login_success));
    							((WelcomeActivity) getActivity()).gotoMain();
    						}
    					} else {
    						//登陆失败
    						showToast(jsonObject.getString("message"));
    					}
    				} catch (JSONException e) {
    					MyUncaughtExceptionHandler.writeLog(e);
    					showToast(getString(R.string.err_json));
    				}    		//注册推送
    				// Queued after every LOGIN_SUCCESS message, whichever branch ran above,
    				// including a rejection by the server or a parse error.
    				ThreadPool.getCachedThreadPool().execute(() -> {
    					PushHelper.getInstance().registerJiguang(getActivity());
    				});
    				break;
    			case LOGIN_FAIL:	//登陆服务器连接失败提示
    				// The IOException subclass picks the toast: a timeout, a failed host lookup,
    				// or any other connection error.
    				IOException e = (IOException) msg.obj;
    				if (e instanceof SocketTimeoutException) {
    					showToast(getString(R.string.login_overtime));
    				} else if (e instanceof UnknownHostException) {
    					showToast("域名解析错误");
    				} else {
    					showToast(getString(R.string.err_connect_server));
    				}
    				break;
    		}
    	}
    	};

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed before unbinding, so a dialog shown for a pending login does not outlive the
        // view.
        hideCircleProgressDialog();
        ButterKnife.unbind(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Prefills from the values stored on the last login click, or from the server's userName
        // after a success, so the input from a failed attempt reappears.
        usernameEditText.setText(HWFaceCommonUtil.shareGet("HWFACE_LOGIN_ACCOUNT"));
        passwordEditText.setText(HWFaceCommonUtil.shareGet("HWFACE_LOGIN_PASSWORD"));

    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.web_settings:	//网络设置
                ((WelcomeActivity) getActivity()).showWebSettingsFragment();
                break;
            case R.id.login_button:		//点击登陆按钮
                // This check toasts directly, before the dialog exists, so there is nothing to
                // dismiss.
                if (!cb_protocol.isChecked()) {
                    Toast.makeText(getActivity(), getString(R.string.tip_login_protocol_check), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Shown before the IP/port and field checks; each of those exits calls showToast,
                // which hides it again.
                showCircleProgressDialog();
                String ip = HWFaceCommonUtil.shareGet("HWFACE_LOGIN_IP");   //获得网络ip和端口号
                String port = HWFaceCommonUtil.shareGet("HWFACE_LOGIN_PORT");
                // Both values must be non-empty; otherwise the user is sent to network settings
                // and no request is made.
                if ("".equals(ip) || "".equals(port)) {
                    showToast("请输入IP地址和端口");
                    ((WelcomeActivity) getActivity()).showWebSettingsFragment();
                    break;
                }
                // Input is trimmed, so a field holding only spaces counts as empty.
                String username = usernameEditText.getText().toString().trim();  //获得登陆的用户名和密码
                String password = passwordEditText.getText().toString().trim();
                if ("".equals(username) || "".equals(password)) {
                    showToast(getString(R.string.login_params_empty));
                    break;
                }
                // The credentials are saved before the request, so onStart prefills them even when
                // the login fails.
                HWFaceCommonUtil.sharePut("HWFACE_LOGIN_ACCOUNT", username);
                HWFaceCommonUtil.sharePut("HWFACE_LOGIN_PASSWORD", password);
                // Starts the network call off the UI thread; the results come back through
                // handler.
                ThreadPool.getCachedThreadPool().execute(() -> {
                	login(username, password, ip, port);
                });

                break;
        }
    }

    private void initView() {
        SpannableString spannableString = new SpannableString(getActivity().getString(R.string.tip_login_protocol));
        // The offsets are character indices into the tip_login_protocol string. Characters 7 to 17
        // form the clickable span, and character 17 alone also loses its underline and turns blue.
        // The string must be at least 18 characters long, or setSpan throws.
        spannableString.setSpan(new MessageLinkSpan(getActivity(), 1), 7, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new NoUnderLineSpan(), 17, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.blue_start)), 17, 18,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_protocol.setText(spannableString);
        // LinkMovementMethod is needed for the click span to receive touches.
        tv_protocol.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Binding must come before initView, which reads tv_protocol.
        ButterKnife.bind(this, view);

        initView();

        return view;
    }

    private void showCircleProgressDialog(){
        if(null == circleProgressDialog){
            // Built once against the activity of the time and kept for later clicks.
            circleProgressDialog = new CircleProgressDialog(getActivity());
        }
        circleProgressDialog.showDialog();
        circleProgressDialog.changeText(getString(R.string.logining));
        circleProgressDialog.changeTextColor(getResources().getColor(R.color.button_text_color));
        // Not cancelable, so it closes only through hideCircleProgressDialog.
        circleProgressDialog.setCancelable(false);
    }

    private void hideCircleProgressDialog(){
        // Does nothing when no dialog has been created yet or the dialog is already hidden.
        if(null != circleProgressDialog && circleProgressDialog.isShowing()){
            circleProgressDialog.dismiss();
        }
    }
    private void showToast(String s) {
        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
        hideCircleProgressDialog(); //登陆请求正确返回就不在显示请求登陆的进度菊花
    }

    private void login(String username, String password, String ip, String port) {
        // The base URL, ip:port followed by /manage/, is written on every attempt, before the
        // request and whatever its outcome.
        HWFaceCommonUtil.sharePut("ATTEND_URL", TextUtil.getUrl(ip,port,"/manage/"));//存储主机路径

        String url = TextUtil.getUrl(ip, port, "/manage/m/login.do"); //登陆网口路径
        Request.Builder requestBuilder = new Request.Builder();
        FormBody.Builder builder = new FormBody.Builder();
        // Sent as a form-encoded body with the fields userName and pwd.
        builder.add("userName", username);
        builder.add("pwd", password);
        RequestBody body = builder.build();
        requestBuilder.url(url).post(body);
        Request request = requestBuilder.build();
        // enqueue returns at once, and OkHttp runs the callbacks on its own thread, so both
        // callbacks hand off to handler.
        HttpUtil.getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {  //请求登陆返回失败
                Message.obtain(handler, LOGIN_FAIL, e).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException { //请求登陆返回
                // The body is read here on the callback thread, because reading it is blocking I/O
                // and can happen only once; the handler gets the finished String.
                Message.obtain(handler, LOGIN_SUCCESS, response.body().string()).sendToTarget();
            }
        });
    }

    /**
     * Copies the profile from a raw JSONObject into the same keys that saveLoginData uses. The
     * fields from id through type are required: a missing one throws JSONException to the caller
     * and leaves the keys already written in place. The later groups fall back to defaults
     * instead.
     */
    private void saveData(JSONObject jsonObject) throws JSONException {
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_USERID", jsonObject.getInt("id"));
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_ACCOUNT", jsonObject.getString("userName"));
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_ID", jsonObject.getString("employId"));
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_NAME", jsonObject.getString("name"));
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_JUDGE_ID", jsonObject.getInt("judgeId"));
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_LEADER", jsonObject.getBoolean("leader"));
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_APPROVER", jsonObject.getBoolean("approver"));
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_CAMERA_FEATURE_COUNT", jsonObject.getInt("cameraFeatureCount"));
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_LITTLE_FACE_COUNT", jsonObject.getInt("littleFaceCount"));
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_WORK_FACTOR", jsonObject.getInt("workFactor"));
        HWFaceCommonUtil.sharePut("WFACE_LOGIN_HAS_LEVEL_AUTHORITY", jsonObject.getBoolean("hasLevelAuthority"));
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_BRANCHID", jsonObject.getInt("branchId"));
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_BRANCHNAME", jsonObject.getString("branchName"));
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_POSTNAME", jsonObject.getString("postName"));
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_WILL_SYNC", jsonObject.getBoolean("willSync"));
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_MOBI_ATT_PERM", jsonObject.getInt("mobiAttPerm"));
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_MOBI_STATE", jsonObject.getInt("mobiState"));
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_TOKEN", jsonObject.getString("token"));
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_TYPE", jsonObject.getInt("type"));
        // Presence is tested by searching the whole JSON text, so the name appearing anywhere,
        // even inside a value, takes the getInt branch; when it is absent, -1 is stored.
        if(jsonObject.toString().contains("recordTcpPort")){
            HWFaceCommonUtil.sharePut("HWFACE_TCP_LOGIN_PORT", jsonObject.getInt("recordTcpPort"));
        }else{
            HWFaceCommonUtil.sharePut("HWFACE_TCP_LOGIN_PORT", -1);
        }
        try{
            // zenridexNumber is guarded by the recordTcpPort test, not by a check of its own key.
            if(jsonObject.toString().contains("recordTcpPort")){
                HWFaceCommonUtil.sharePut("HWFACE_ZENRIDEX_NUMBER", jsonObject.getString("zenridexNumber"));
            }else{
                HWFaceCommonUtil.sharePut("HWFACE_ZENRIDEX_NUMBER", "");

            }
            //云对讲参数
            HWFaceCommonUtil.sharePut("HWFACE_LOGIN_CLOUD_TALK_SERVER", jsonObject.getString("cloudTalkServer"));//服务器地址
            HWFaceCommonUtil.sharePut("HWFACE_LOGIN_CLOUD_TALK_PORT", jsonObject.getString("cloudTalkPort"));//服务器端口
            HWFaceCommonUtil.sharePut("HWFACE_LOGIN_CLOUD_TALK_PASSWORD", jsonObject.getString("cloudTalkPassword"));//服务器密码
            HWFaceCommonUtil.sharePut("HWFACE_HT_CALL_ADDRESS", jsonObject.getString("htCallAddress"));//局域网地址
        }catch (JSONException e){
            // One missing key in the block above resets all five values to empty, including any
            // already written.
            HWFaceCommonUtil.sharePut("HWFACE_ZENRIDEX_NUMBER", "");
            HWFaceCommonUtil.sharePut("HWFACE_LOGIN_CLOUD_TALK_SERVER", "");
            HWFaceCommonUtil.sharePut("HWFACE_LOGIN_CLOUD_TALK_PORT", "");
            HWFaceCommonUtil.sharePut("HWFACE_LOGIN_CLOUD_TALK_PASSWORD", "");
            HWFaceCommonUtil.sharePut("HWFACE_HT_CALL_ADDRESS", "");
        }
        //开机背景图
        try{
            // The stored value is the server's relative path placed after /manage/ and passed
            // through TextUtil.getUrl.
            HWFaceCommonUtil.sharePut("HWFACE_APP_BACKGROUND", TextUtil.getUrl("/manage/" + jsonObject.getString("appBackground")));
        } catch (JSONException e){
            HWFaceCommonUtil.sharePut("HWFACE_APP_BACKGROUND", "");
        }
        //开机字
        try{
            HWFaceCommonUtil.sharePut("HWFACE_APP_BACKGROUND_WORD", jsonObject.getString("appBackgroundWord"));
        } catch (JSONException e){
            HWFaceCommonUtil.sharePut("HWFACE_APP_BACKGROUND_WORD", "");
        }
        //会议签到角色
        try{
            HWFaceCommonUtil.sharePut("HWFACE_MEETING_CHECK_ROLE", jsonObject.getInt("meetingCheckRole"));
        } catch (JSONException e){
            // -1 is stored when the role is missing.
            HWFaceCommonUtil.sharePut("HWFACE_MEETING_CHECK_ROLE", -1);
        }
    }


    /**
     * Copies each field of loginBean.getResult() into shared preferences under the keys saveData
     * uses, plus HWFACE_LOGIN_MODULE_TYPE.
     */
    private void saveLoginData(LoginBean loginBean) throws JSONException {  //保存登陆的返回数据
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_USERID", loginBean.getResult().getId());   //存入用户ID
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_ACCOUNT", loginBean.getResult().getUserName()); //存入用户名
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_ID", loginBean.getResult().getEmployId());
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_NAME", loginBean.getResult().getName());
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_JUDGE_ID", loginBean.getResult().getJudgeId());
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_LEADER", loginBean.getResult().isLeader());
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_APPROVER", loginBean.getResult().isApprover());
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_CAMERA_FEATURE_COUNT", loginBean.getResult().getCameraFeatureCount());
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_LITTLE_FACE_COUNT", loginBean.getResult().getLittleFaceCount());
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_WORK_FACTOR", loginBean.getResult().getWorkFactor());
        HWFaceCommonUtil.sharePut("WFACE_LOGIN_HAS_LEVEL_AUTHORITY", loginBean.getResult().isHasLevelAuthority());
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_BRANCHID", loginBean.getResult().getBranchId());
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_BRANCHNAME", loginBean.getResult().getBranchName());
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_POSTNAME", loginBean.getResult().getPostName());
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_WILL_SYNC", loginBean.getResult().isWillSync());
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_MOBI_ATT_PERM", loginBean.getResult().getMobiAttPerm());
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_MOBI_STATE", loginBean.getResult().getMobiState());
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_TOKEN", loginBean.getResult().getToken());
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_TYPE", loginBean.getResult().getType());
        HWFaceCommonUtil.sharePut("HWFACE_TCP_LOGIN_PORT", loginBean.getResult().getRecordTcpPort());
        // A port of 0 is rewritten to -1, the marker saveData uses for a missing port: 0 stores 0
        // and then -1, while 8000 stays 8000.
        if(loginBean.getResult().getRecordTcpPort() == 0){
            HWFaceCommonUtil.sharePut("HWFACE_TCP_LOGIN_PORT", -1);
        }
        HWFaceCommonUtil.sharePut("HWFACE_ZENRIDEX_NUMBER", loginBean.getResult().getZenridexNumber());
        //云对讲参数
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_CLOUD_TALK_SERVER", loginBean.getResult().getCloudTalkServer());//服务器地址
        // Appending an empty string stores the port as a String, matching saveData's getString.
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_CLOUD_TALK_PORT", loginBean.getResult().getCloudTalkPort() + "");//服务器端口
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_CLOUD_TALK_PASSWORD", loginBean.getResult().getCloudTalkPassword());//服务器密码
        //局域网地址
        HWFaceCommonUtil.sharePut("HWFACE_HT_CALL_ADDRESS", loginBean.getResult().getHtCallAddress());

        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_MODULE_TYPE", loginBean.getResult().getModuleType());
        Log.d("ModuleType", "loginBean.getResult().getModuleType()" + loginBean.getResult().getModuleType());
        //开机背景图
        HWFaceCommonUtil.sharePut("HWFACE_APP_BACKGROUND", TextUtil.getUrl("/manage/" + loginBean.getResult().getAppBackground()));
        //开机字
        HWFaceCommonUtil.sharePut("HWFACE_APP_BACKGROUND_WORD", loginBean.getResult().getAppBackgroundWord());

        //会议签到角色
        HWFaceCommonUtil.sharePut("HWFACE_MEETING_CHECK_ROLE", loginBean.getResult().getMeetingCheckRole());
    }
}
