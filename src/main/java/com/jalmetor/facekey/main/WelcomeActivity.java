/*
 * Runs the start screen. On creation it asks for storage permission, takes up restored fragments
 * and, unless this is the first use, runs init(). init() records the screen size, reports a tapped
 * push notification and registers push. showFirstLogin then either shows a consent dialog after
 * one second or calls handleLogin, whose stored login state picks the login fragment, or the
 * welcome fragment followed by a delayed move to the main screen, server settings or login. The
 * delayed step lives in pending, so onStop can cancel it and onRestart can post it again. QR
 * scanning of the server address goes through checkPermission, onRequestPermissionsResult and
 * onActivityResult, all on request code 0.
 */
package com.jalmetor.facekey.main;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.jalmetor.facekey.R;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;
import com.jalmetor.facekey.jiGuangPush.ExampleUtil;
import com.jalmetor.facekey.main.constant.Const;
import com.jalmetor.facekey.main.fragment.LoginFragment;
import com.jalmetor.facekey.main.fragment.WebSettingsFragment;
import com.jalmetor.facekey.main.fragment.WelcomeFragment;
import com.jalmetor.facekey.main.push.PushHelper;
import com.jalmetor.facekey.main.utils.LogUtil;
import com.jalmetor.facekey.main.utils.PermissionsUtil;
import com.jalmetor.facekey.main.widget.MessageDialog;
import com.jalmetor.facekey.main.widget.OnDialogClickListener;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity implements PermissionsUtil.IPermissionsCallback{

    private static final String KEY_CONTENT = "n_content";
    public static final String KEY_EXTRAS = "n_extras";
    public static final String KEY_MESSAGE = "message";
    private static final String KEY_MSGID = "msg_id";
    private static final String KEY_TITLE = "n_title";
    private static final String KEY_WHICH_PUSH_SDK = "rom_type";
    private static final String TAG = "WelcomeActivity";
    private static String[] PERMISSIONS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    /**
     * Code 2 keeps the storage request apart from code 0, which the camera and scanner paths
     * share, so the storage result never enters the scanner branches.
     */
    private static int REQUEST_PERMISSION_CODE = 2;

    /**
     * Used both to build the receiver's filter and to check the action again in onReceive.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    private MessageReceiver mMessageReceiver;

    WelcomeFragment welcomeFragment;
    LoginFragment loginFragment;
    WebSettingsFragment webSettingsFragment;
    FragmentManager mFragmentManager;

    private Handler handler = new Handler();
    /**
     * The delayed step not run yet: held back while the screen is stopped and posted again when it
     * comes back, so it never runs on a stopped or destroyed screen.
     */
    private Runnable pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //需要动态申请存储权限
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Asked only above API 21 and only while write access is missing; the result comes
            // back with code 2, which onRequestPermissionsResult does not act on.
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
        }

        mFragmentManager = getFragmentManager();
        // After a recreation the fragment manager has restored the earlier fragments; the fields
        // take them up again so that hiding reaches them.
        welcomeFragment = (WelcomeFragment) mFragmentManager.findFragmentByTag("welcome");
        loginFragment = (LoginFragment) mFragmentManager.findFragmentByTag("login");
        webSettingsFragment = (WebSettingsFragment) mFragmentManager.findFragmentByTag("webSettings");
        // On first use init() is held back until the consent dialog's confirm calls it.
        if(!WorkApplication.isFirstUse){
            init();
        }
        // Runs whether or not init() ran, so the first-use check happens on every launch.
        showFirstLogin();
    }

    private void init(){
        getScreenSize();
        handleOpenClick();
        //注册激光推送
        PushHelper.getInstance().registerJiguang(this);
        LogUtil.e(TAG,"onCreate");
    }


    /**
     * 用户点击打开了通知
     */
    private void handleOpenClick() {
        Log.d(TAG, "用户点击打开了通知");
        String data = null;
        // The intent URI is read first; the JMessageExtra extra is used only when the URI gave
        // nothing.
        if (getIntent().getData() != null) {
            data = getIntent().getData().toString();
            Log.w(TAG, "msg content is " + data);
        } else {
            Log.w(TAG, "msg content is " + "null");
        }
        //获取华为平台附带的jpush信息
        if (TextUtils.isEmpty(data) && getIntent().getExtras() != null) {
            data = getIntent().getExtras().getString("JMessageExtra");
        }

        Log.w(TAG, "msg content is " + data);
        // Without a payload nothing is parsed or reported.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        JSONObject object;
        String message_id = null;
        byte rom_type = 0;
        String n_title = null;
        String n_content = null;
        String n_extras = null;
        try{
            object = new JSONObject(data);
            //解析通知附带的各项值
            message_id = object.optString(KEY_MSGID);
            // optInt gives 0 when the key is missing, which getPushSDKName maps to "jpush"; a
            // value of 2 stays 2 after the byte cast and maps to "huawei".
            rom_type = (byte)object.optInt(KEY_WHICH_PUSH_SDK);
            n_title = object.optString(KEY_TITLE);
            n_content = object.optString(KEY_CONTENT);
            n_extras = object.optString(KEY_EXTRAS);

            String platformName = getPushSDKName(rom_type);//将int类型转换成sdk名字，如jpush,huawei

            StringBuilder sb = new StringBuilder();
            sb.append("msgId:" + message_id + "\n");
            sb.append("title:" + n_title + "\n");
            sb.append("content:" + n_content + "\n");
            sb.append("extras:" + n_extras + "\n");
            sb.append("platform:" + platformName);

            Log.d("111111","sb.toString():"+ sb.toString());
            // Reached only when the payload parsed as JSON; a parse error goes to the catch and
            // nothing is reported.
            JPushInterface.reportNotificationOpened(this, message_id, rom_type);
        }catch (JSONException e){
            Log.w("111111", "parse notification error");
        }
    }




    /**
     * 是否第一次登陆
     */
    private void showFirstLogin(){
        Log.e("dev","是否是第一次进来"+ HWFaceCommonUtil.shareGetBooleanWithDefault(
                "first_use", true));
        // The default of true makes a missing preference count as first use.
        if(HWFaceCommonUtil.shareGetBooleanWithDefault(
                "first_use", true)){
            // Assigning pending here lets onStop remove this step; run clears it first, so
            // onRestart never posts a step that has already run.
            handler.postDelayed(pending = new Runnable() {
                @Override
                public void run() {
                    pending = null;
                    MessageDialog dialog = new MessageDialog(WelcomeActivity.this);
                    dialog.setClickListener(new OnDialogClickListener() {
                        @Override
                        public void cancel() {
                            // Cancelling stores nothing, so the dialog comes back on the next
                            // launch.
                            finish();
                        }

                        @Override
                        public void confirm() {
                            // Storing false makes later launches skip the dialog; startUp starts
                            // the application's setup at most once, and init() plus handleLogin
                            // then do what a normal launch would have done.
                            HWFaceCommonUtil.sharePut("first_use",false);
                            WorkApplication.getInstance().startUp();
                            init();
                            handleLogin();
                        }
                    });
                    dialog.show();
                }
            },1000);

        }else{
            handleLogin();
        }
    }

    private void handleLogin(){
        int loginState = HWFaceCommonUtil.shareGetInt("HWFACE_LOGIN_STATE");
        LogUtil.e("dev", "登陆状态"+loginState);
        // State 3 shows login at once with no delay; any other value shows the welcome fragment
        // and leaves the next step to goSomeWhere one second later.
        if(loginState == 3){
            showLoginFragment();
        }else{
            showWelcomeFragment();
            goSomeWhere(loginState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // pending stays set, so only the queued run is cancelled and onRestart can post it again.
        handler.removeCallbacks(pending);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (pending != null) {
            // Posted again with the full one-second delay, not the time that was left.
            handler.postDelayed(pending, 1000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 is both the camera permission request and the scanner result, because
        // onRequestPermissionsResult forwards the same requestCode.
        if (requestCode == 0) {
            // With no result data the stored address is left unchanged.
            if (data != null) {
                String content = data.getStringExtra("codedContent");
                Log.e("TAG", "二维码结果: " + content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Both keys are read before anything is stored, so a code missing either one
                    // stores neither and only shows the toast.
                    String ip = jsonObject.getString("ip");
                    String port = jsonObject.getString("port");
                    HWFaceCommonUtil.sharePut("HWFACE_LOGIN_IP", ip);
                    HWFaceCommonUtil.sharePut("HWFACE_LOGIN_PORT", port);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "二维码无效，请扫描服务器地址二维码", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 获取屏幕宽高存入在公共Const中
     */
    private void getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Written to static fields in Const so that other screens can read the size; it is set
        // once per init().
        Const.SCREEN_WIDTH = dm.widthPixels;
        Const.SCREEN_HEIGHT =  dm.heightPixels;
    }

    private void goSomeWhere(int loginState) {
        // 登录状态为2时进入主页，否则根据是否保存了IP和端口显示登录或网络设置界面
        handler.postDelayed(pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                // State 2 opens MainActivity and closes this screen; any other state depends on
                // whether a server address was saved.
                if(loginState == 2){
                    gotoMain();
                }else{
                    showFragment();
                }
            }
        }, 1000);

    }

    /**
     * 跳转到主页面
     */
    public void gotoMain(){
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void showFragment() {
        // A missing IP or port sends the user to server settings before login can be shown.
        if (HWFaceCommonUtil.shareGet("HWFACE_LOGIN_IP").equals("") ||
                HWFaceCommonUtil.shareGet("HWFACE_LOGIN_PORT").equals("")) {
            showWebSettingsFragment();
        } else {
            showLoginFragment();
        }
    }

    /**
     * 显示开始地方
     */
    private void showWelcomeFragment(){
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // Every existing fragment is hidden first, so only the one chosen here is visible; the tag
        // lets onCreate find it again after recreation.
        hideFragments(fragmentTransaction);
        if (welcomeFragment == null) {
            welcomeFragment = new WelcomeFragment();
            fragmentTransaction.add(R.id.content, welcomeFragment, "welcome");
        } else {
            fragmentTransaction.show(welcomeFragment);
        }
        fragmentTransaction.commit();
    }

    public void showWebSettingsFragment(){
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        hideFragments(fragmentTransaction);
        if (webSettingsFragment == null) {
            webSettingsFragment = new WebSettingsFragment();
            fragmentTransaction.add(R.id.content, webSettingsFragment, "webSettings");
        } else {
            fragmentTransaction.show(webSettingsFragment);
        }
        fragmentTransaction.commit();
    }

    public void showLoginFragment(){
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        hideFragments(fragmentTransaction);
        // Uses the same hide, then show or add, pattern as showWelcomeFragment, under the tag
        // "login".
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
            fragmentTransaction.add(R.id.content, loginFragment, "login");
        } else {
            fragmentTransaction.show(loginFragment);
        }
        fragmentTransaction.commit();
    }

    private void hideFragments(FragmentTransaction fragmentTransaction) {
        // Fragments are created only when first shown, so any field may still be null.
        if (welcomeFragment !=null) {
            fragmentTransaction.hide(welcomeFragment);
        }
        if (webSettingsFragment != null) {
            fragmentTransaction.hide(webSettingsFragment);
        }
        if (loginFragment != null) {
            fragmentTransaction.hide(loginFragment);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, String... perms) {
        HWFaceCommonUtil.shareGetBoolean("feature");
    }

    @Override
    public void onPermissionsDenied(int requestCode, String... perms) {

    }


    /**
     * Request code 0 ties this to the camera branch of onRequestPermissionsResult and to the
     * result branch of onActivityResult; when the permission is already granted, the scanner opens
     * straight away.
     */
    public void checkPermission(String permission) {
        int permissionState = ActivityCompat.checkSelfPermission(this, permission);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 0);
        } else {
            startActivityForResult(new Intent(this, CaptureActivity.class), 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // An empty permissions array becomes "", which matches no case, so an interrupted
                // request does nothing instead of indexing past the array.
                switch (permissions.length > 0 ? permissions[0] : "") {
                    case Manifest.permission.CAMERA:
                        // Passes requestCode 0 on, so the scan result reaches the code 0 branch of
                        // onActivityResult.
                        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
                            startActivityForResult(new Intent(this, CaptureActivity.class), requestCode);
                        } else {
                            Toast.makeText(this, "请开启相机权限", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
        }
    }


    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Acts only on MESSAGE_RECEIVED_ACTION; extras are added only when not empty, and
                // any exception is swallowed.
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String message = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append(KEY_MESSAGE + " : " + message + "\n");
                    if (!ExampleUtil.isEmpty(extras)) {
                        showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
        // reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    private String getPushSDKName(byte pushType){
        String name = "jpush";
        // Codes not listed here, such as 6, 7 or anything above 8, keep the default "jpush".
        switch (pushType){
            case 0:
                name = "jpush";
                break;
            case 1:
                name = "xiaomi";
                break;
            case 2:
                name = "huawei";
                break;
            case 3:
                name = "meizu";
                break;
            case 4:
                name = "oppo";
                break;
            case 5:
                name = "vivo";
                break;
            case 8:
                name = "fcm";
                break;
        }
        return name;
    }
}
