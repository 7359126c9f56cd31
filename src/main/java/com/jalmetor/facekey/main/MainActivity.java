/*
 * Hosts the three-page main screen and runs the startup work around it. onCreate builds the pager
 * and, when a stored number exists, starts voice calling on a background thread; onResume posts a
 * one-time permission prompt. Face engine setup begins once runtime permissions are granted, and
 * falls back to a network client that is given handler. checkUpdate feeds handler message 401,
 * which may show an update dialog that leads to an app store or to a download through a bound
 * DownloadService. A relaunch with FLAG_ACTIVITY_CLEAR_TOP stores login state 3, and onPostResume
 * then returns to the welcome screen.
 */
package com.jalmetor.facekey.main;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.hanvon.faceRec.FaceCoreHelper;
import com.jalmetor.facekey.R;
import com.jalmetor.facekey.checkWork.faceRec.HWFaceClient;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;
import com.jalmetor.facekey.main.constant.Const;
import com.jalmetor.facekey.main.fragment.HomeFragment;
import com.jalmetor.facekey.main.fragment.MyFragment;
import com.jalmetor.facekey.main.fragment.WorkFragment;
import com.jalmetor.facekey.main.push.PushHelper;
import com.jalmetor.facekey.main.service.DownloadService;
import com.jalmetor.facekey.main.utils.AppUtil;
import com.jalmetor.facekey.main.utils.DialogUtil;
import com.jalmetor.facekey.main.utils.FileUtil;
import com.jalmetor.facekey.main.utils.HttpUtil;
import com.jalmetor.facekey.main.utils.LogUtil;
import com.jalmetor.facekey.main.utils.NotificationUtils;
import com.jalmetor.facekey.main.utils.PermissionUtil;
import com.jalmetor.facekey.main.utils.PermissionsUtil;
import com.jalmetor.facekey.main.utils.RomUtil;
import com.jalmetor.facekey.main.utils.TextUtil;
import com.jalmetor.facekey.main.utils.UpdateApkUtil;
import com.jalmetor.facekey.main.voip.RegisterUtil;
import com.jalmetor.facekey.main.widget.BaseDialog;
import com.jalmetor.facekey.main.widget.NoScrollViewPager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements PermissionsUtil.IPermissionsCallback {

    /**
     * Created while the activity is constructed on the main thread, so it uses the main looper.
     * That lets message 401 build a dialog from a reply that checkUpdate posts from an OkHttp
     * worker thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reply body from checkUpdate. Only code 0 stores the server's AndroidVersion in
                // the shared Const.LAST_VERSION, which getUpdateInfo reads. Any parse or key error
                // is only printed, and no dialog appears.
                case 401:
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        if (jsonObject.getInt("code") == 0) {
                            Const.LAST_VERSION = jsonObject.getJSONObject("result").getString("AndroidVersion");
                            MainActivity.this.showUpdateDialog();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                // Reruns initFaceCore and ignores its return code, so this path never starts the
                // network client again. The handler reaches HWFaceClient through
                // initKeyCodeFaceCore.
                case 400:
                    initFaceCore();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onPermissionsGranted(int requestCode, String... permissions) {
        initKeyCodeFaceCore();
    }

    @Override
    public void onPermissionsDenied(int requestCode, String... permissions) {
    }

    /**
     * Called from initView. It asks in one batch for the camera, storage, location, audio and
     * phone-state permissions, and the result arrives in one of the two callbacks above.
     */
    public void permissionRequest() {
        PermissionsUtil
                .with(this)
                .requestCode(300)
                .isDebug(true)
                .permissions(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.MODIFY_AUDIO_SETTINGS,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_PHONE_STATE).request();
    }
    /**
     * The icon and label views are filled by ButterKnife.bind in onCreate and recoloured in pairs
     * by fadeButtons and coloringButton.
     */
    @Bind(R.id.iv_main_home)
    ImageView ivMainButtonHome;
    @Bind(R.id.tv_main_home)
    TextView tvMainButtonHome;
    @Bind(R.id.iv_main_work)
    ImageView ivMainButtonWork;
    @Bind(R.id.tv_main_work)
    TextView tvMainButtonWork;
    @Bind(R.id.iv_main_my)
    ImageView ivMainButtonMy;
    @Bind(R.id.tv_main_my)
    TextView tvMainButtonMy;
    /**
     * Bottom menu bar. initViewPager hides it when the login module type is 1.
     */
    @Bind(R.id.ll_menu)
    LinearLayout ll_menu;
    /**
     * Pager whose swiping can be turned off. initViewPager turns it off together with hiding the
     * menu.
     */
    @Bind(R.id.view_pager)
    NoScrollViewPager viewPager;


    /**
     * Copy of the stored show_pop flag read in onResume. True means the permission prompt was
     * already scheduled once.
     */
    private boolean checkPermission;
    /**
     * Kept apart from handler and only carries the delayed permission prompt. onDestroy clears it
     * so the prompt cannot run after the activity is gone.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // The pager uses the bound views, so it has to be built after ButterKnife.bind.
        initViewPager();
        NotificationUtils.initNotificationChannel(this);
        // Voice calling is registered only when a stored number is present, and it runs on its own
        // thread off the main thread.
        if (!TextUtil.isEmpty(HWFaceCommonUtil.shareGet("HWFACE_ZENRIDEX_NUMBER"))){
            new Thread(){
                @Override
                public void run() {
                    RegisterUtil.initVoip(getApplicationContext());
                }
            }.start();
        }
        // Reads the factory MAC addresses through reflection and logs each one. A missing method,
        // a failed call or a null result throws inside the try, and the exception is only logged,
        // so startup continues.
        WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            Method method = WifiManager.class.getMethod("getFactoryMacAddresses");
            String[] macAddresses = (String[]) method.invoke(wifiManager);
            Log.e("jdoe","len:"+macAddresses.length);
            for (int i = 0;i<macAddresses.length;i++){
                Log.e("jdoe","index:"+i);
                Log.e("jdoe","获取Mac地址"+macAddresses[i]);
            }
        } catch (Exception e) {
            LogUtil.e("jdoe","获取Mac地址异常"+e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // show_pop is written true right after the prompt is scheduled, so later resumes skip it
        // for as long as the stored flag stays true.
        checkPermission = HWFaceCommonUtil.shareGetBoolean("show_pop");
        LogUtil.e("jdoe","是否showPop" + checkPermission);
        if (!checkPermission) {
            // Runs 1000 ms later. removeCallbacksAndMessages in onDestroy drops it if the activity
            // ends first.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handlePermission();
                }
            },1000);
            HWFaceCommonUtil.sharePut("show_pop",true);
        }
    }

    /**
     * Up to two independent dialogs can appear in one call. The first shows when background starts
     * are not allowed. The second shows on Android 10 (Q) and later when the floating window
     * permission is missing. Either answer in either dialog stores show_pop as true.
     */
    private void handlePermission() {
        if (!RomUtil.isBackgroundStartAllowed(this)) {
            DialogUtil.showDialog(
                    this,
                    getString(R.string.permission_voice_tip_title),
                    getString(R.string.permission_voice_tip_message_bg_page),
                    getString(R.string.permission_voice_tip_deny),
                    getString(R.string.permission_voice_tip_argee),
                    new DialogUtil.DialogListener() {
                        @Override
                        public void agree() {
                            // Opens the app's system details page, where the setting can be
                            // changed by hand.
                            PermissionUtil.gotoAppDetailIntent(MainActivity.this);
                            HWFaceCommonUtil.sharePut("show_pop",true);
                        }

                        @Override
                        public void deny() {
                            HWFaceCommonUtil.sharePut("show_pop",true);
                        }
                    });
        }
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q&&!PermissionUtil.hasFloatWindowPermission(this)){
            DialogUtil.showDialog(
                    this,
                    getString(R.string.permission_voice_tip_title),
                    getString(R.string.permission_voice_tip_message_float_window),
                    getString(R.string.permission_voice_tip_deny),
                    getString(R.string.permission_voice_tip_argee),
                    new DialogUtil.DialogListener() {
                        @Override
                        public void agree() {
                            PermissionUtil.gotoAppFloatWindowIntent(MainActivity.this);
                            HWFaceCommonUtil.sharePut("show_pop",true);
                        }
                        @Override
                        public void deny() {
                            HWFaceCommonUtil.sharePut("show_pop",true);
                        }
                    }
            );
        }

    }

    /**
     * Builds all three pages up front in one list, so positions 0, 1 and 2 are home, work and my.
     * switchFragment and coloringButton use the same numbering.
     */
    private void initViewPager() {
        List<Fragment> fragmentList = new ArrayList<>();
        HomeFragment homeFragment = new HomeFragment();
        WorkFragment workFragment = new WorkFragment();
        MyFragment myFragment = new MyFragment();
        fragmentList.add(homeFragment);
        fragmentList.add(workFragment);
        fragmentList.add(myFragment);

        // With three pages, a limit of 3 keeps every page alive instead of rebuilding it when it
        // moves off screen.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });

        Log.d("ModuleType", "HWFaceCommonUtil.shareGetInt(HWFaceCommonUtil.HWFACE_LOGIN_MODULE_TYPE)" + HWFaceCommonUtil.shareGetInt("HWFACE_LOGIN_MODULE_TYPE"));


        // Module type 1 hides the menu, turns off swiping and opens page 2, so the user cannot
        // leave that page from the screen. Type 0 and any other value give the normal three-tab
        // layout starting at page 0.
        if (HWFaceCommonUtil.shareGetInt("HWFACE_LOGIN_MODULE_TYPE") == 1) {
            ll_menu.setVisibility(View.GONE);
            viewPager.setNoScroll(true);
            viewPager.setCurrentItem(2);// 跳转到我的
        } else if (HWFaceCommonUtil.shareGetInt("HWFACE_LOGIN_MODULE_TYPE") == 0) {
            ll_menu.setVisibility(View.VISIBLE);
            viewPager.setNoScroll(false);
            viewPager.setCurrentItem(0);
        } else {
            ll_menu.setVisibility(View.VISIBLE);
            viewPager.setNoScroll(false);
            viewPager.setCurrentItem(0);
        }
    }


    @Override
    public void onSingleClick(View v) {

    }

    /**
     * Click handler for the menu items. It maps the three layout ids to pages 0 to 2 and ignores
     * any other view. Recolouring is left to coloringButton.
     */
    public void switchFragment(View view) {
        switch (view.getId()) {
            case R.id.ll_main_home:
                viewPager.setCurrentItem(0);
                break;
            case R.id.ll_main_work:
                viewPager.setCurrentItem(1);
                break;
            case R.id.ll_main_my:
                viewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        permissionRequest();
    }

    /**
     * Tries the local key codes first and does nothing more when that returns 0. Otherwise it
     * starts the network face client on a new thread, and the last argument is true only for code
     * -31. For example, -31 leads to InitFaceClient(..., true), and -5 leads to false.
     */
    public void initKeyCodeFaceCore() {
        int initcode = initFaceCore();
        if (initcode != 0) {
            if (initcode == -31) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HWFaceClient.InitFaceClient("203.0.113.10", 8888, getActivity(), handler, true);
                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HWFaceClient.InitFaceClient("203.0.113.10", 8888, getActivity(), handler, false);
                    }
                }).start();
            }
        }
    }

    /**
     * Walks key slots 0, 1 and 2 in order. For each slot where GetKeyCode returns 0 and bpKeyCode
     * is non-null, it calls HwInitFace and returns at the first 0. Otherwise it returns the last
     * HwInitFace code, or -1 if no slot got that far. Example: slot 0 fails to fetch, slot 1 gives
     * -31 and slot 2 fails to fetch, so the result is -31.
     */
    private int initFaceCore() {
        int ret = -1;
        for (int i = 0; i <= 2; i++) {
            if (HWFaceClient.GetKeyCode(i) == 0) {
                if (HWFaceClient.bpKeyCode != null) {
                    ret = FaceCoreHelper.HwInitFace(HWFaceClient.pHandle, HWFaceClient.bpKeyCode, getActivity());
                    if (ret == 0) {
                        return ret;
                    }
                }
            }
        }
        return ret;
    }


    @Override
    protected void onDestroy() {
        // Closes an update dialog that is still open. The service is unbound only when a
        // connection has delivered a binder.
        if (updateDialog!=null){
            updateDialog.dismiss();
        }
        if (binder != null){
            unbindService(connection);
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Resets all three tabs to their unselected icon and colour, so coloringButton only has to
     * highlight one tab.
     */
    private void fadeButtons() {
        ivMainButtonHome.setImageResource(R.drawable.home_unselected);
        tvMainButtonHome.setTextColor(getResources().getColor(R.color.unselected_color));
        ivMainButtonWork.setImageResource(R.drawable.work_unselected);
        tvMainButtonWork.setTextColor(getResources().getColor(R.color.unselected_color));
        ivMainButtonMy.setImageResource(R.drawable.my_unselected);
        tvMainButtonMy.setTextColor(getResources().getColor(R.color.unselected_color));
    }

    /**
     * Highlights tab i (0 home, 1 work, 2 my) after fading all of them. Any other value leaves
     * every tab faded.
     */
    public void coloringButton(int i) {
        fadeButtons();
        switch (i) {
            case 0:
                ivMainButtonHome.setImageResource(R.drawable.home);
                tvMainButtonHome.setTextColor(getResources().getColor(R.color.bottom_menu_text));
                break;
            case 1:
                ivMainButtonWork.setImageResource(R.drawable.work);
                tvMainButtonWork.setTextColor(getResources().getColor(R.color.bottom_menu_text));
                break;
            case 2:
                ivMainButtonMy.setImageResource(R.drawable.my);
                tvMainButtonMy.setTextColor(getResources().getColor(R.color.bottom_menu_text));
                break;
            default:
                break;
        }
    }

    /**
     * The reply body is read on the OkHttp thread and handed to handler as message 401, because
     * dialogs must be built on the main thread. A failed request is dropped, so no dialog appears.
     */
    public void checkUpdate() {
        String url = TextUtil.getUrl("/manage/mobiSetting/getAppVersion.do");
        Request request = new Request.Builder().url(url).get().build();
        HttpUtil.getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message.obtain(handler,401,response.body().string()).sendToTarget();
            }
        });
    }
    // 0可选更新 1强制更新 -1不更新
    private int getUpdateInfo() {
        // With no known latest version, no update is offered. The server string skips its first
        // character, and both strings are split on dots and compared part by part as numbers.
        if (TextUtil.isEmpty(Const.LAST_VERSION)){
            return -1;
        }
        String[] versionName = AppUtil.getAppVersionName(MainActivity.this).split("\\.");
        String[] lastVersionName = Const.LAST_VERSION.substring(1).split("\\.");
        // The first part that differs decides the result. A newer part 0 or 1 gives 1 (forced), a
        // newer later part gives 0 (optional), and an older part gives -1. Examples: installed
        // 2.3.1 against server parts 2.4.0 gives 1, against 2.3.5 gives 0, and against 2.3.1 gives
        // -1. Extra installed parts beyond the server's count are never compared.
        for (int i=0;i<lastVersionName.length;i++){
            // A part the installed version lacks counts as 0, so 1.0.0.1 is newer than 1.0.0.
            long part = i<versionName.length ? Long.parseLong(versionName[i]) : 0;
            if (Long.parseLong(lastVersionName[i])>part){
                if (i<2){//大版本更新，强制更新
                    return 1;
                }
                return 0;//小版本
            }
            if (Long.parseLong(lastVersionName[i])<part){
                return -1;//当前版本更高
            }
        }
        return -1;
    }

    // 弹出更新提示
    private BaseDialog updateDialog;
    /**
     * Builds the prompt only when an update applies. For an optional update, OK closes the dialog
     * and then opens the store. For a forced update the cancel button is hidden and the builder is
     * marked not cancelable, so OK opens the store while the dialog stays up.
     */
    private void showUpdateDialog(){
        final int updateInfo = getUpdateInfo();
        if (updateInfo == -1){
            return;
        }

        // The width is four fifths of Const.SCREEN_WIDTH, for example 4*1080/5 = 864. The click
        // lambdas read updateDialog, which is assigned below before the dialog is shown.
        BaseDialog.Builder builder = new BaseDialog.Builder(MainActivity.this)
                .setTitle("提示")
                .setContent("发现新版本，请前往应用商店更新")
                .setWidth(4*Const.SCREEN_WIDTH/5)
                .setCancelButtonListener(v->updateDialog.dismiss())
                .setOkButtonListener(v->{
                    if (updateInfo == 0){// 可选更新
                        updateDialog.dismiss();
                    }
                    gotoAppStore();
                });
        if (updateInfo == 1){// 强制更新
            builder.hideCancelButton();
            builder.setCancelable(false);
        }
        updateDialog = builder.build();
        updateDialog.show();
    }

    // 打开应用市场
    private void gotoAppStore(){
       // When UpdateApkUtil names a store package from Const.stores, that store opens on this
       // app's page. Without one, the package is downloaded directly. If no binder is held yet,
       // the service is bound first and onServiceConnected continues with prepareDownload.
       final String pkgName = UpdateApkUtil.chooseAppStore(MainActivity.this, Const.stores);
       if (!TextUtil.isEmpty(pkgName)){//存在应用市场
          UpdateApkUtil.launchAppDetail(MainActivity.this,getPackageName(),pkgName);
       }else {
           if (binder == null){
               bindService(new Intent(this,DownloadService.class),connection, BIND_AUTO_CREATE);
           }else {
               prepareDownload();
           }
       }
    }

    /**
     * Set only in onServiceConnected and cleared on disconnect. Non-null means the download
     * service can take a download right away.
     */
    private DownloadService.DownloadBinder binder = null;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            binder = (DownloadService.DownloadBinder) iBinder;
            prepareDownload();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            binder = null;
        }
    };

    /**
     * On Android 8 (O) and later, installing a downloaded package needs the unknown-sources
     * permission. Without it, the settings page opens with request code 1 and the download waits
     * for onActivityResult. On earlier versions the download starts at once.
     */
    private void prepareDownload() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getPackageManager().canRequestPackageInstalls()) {
                //请求安装未知应用来源的权限
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName())), 1);
            }else{
                binder.startDownload("http://download.example/files/app.apk");
            }
        }else{
            binder.startDownload("http://download.example/files/app.apk");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the unknown-sources settings page opened by prepareDownload. The
        // download starts only if the permission was granted there; otherwise a toast asks for it
        // and nothing else happens.
        if (requestCode==1){
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O&&!getPackageManager().canRequestPackageInstalls()){
                Toast.makeText(this,"请开启相应权限",Toast.LENGTH_SHORT).show();
            }else {
                binder.startDownload("http://download.example/files/app.apk");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch carrying FLAG_ACTIVITY_CLEAR_TOP is treated as a logout. Push and voice
        // registration are dropped, saved images and the background picture are deleted, and login
        // state 3 is stored for onPostResume, which runs when the activity resumes after this.
        if ((intent.getFlags()&Intent.FLAG_ACTIVITY_CLEAR_TOP)!=0){
            PushHelper.getInstance().unregisterJiguang(this);
            RegisterUtil.unRegister();
            FileUtil.deleteFile(Const.IMAGE_SAVE_PATH);
            FileUtil.deleteFile(new File(Const.DATA_SAVE_PATH,"appBackground.jpg").getAbsolutePath());
            HWFaceCommonUtil.sharePut("HWFACE_LOGIN_STATE", 3);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Whenever the stored login state is 3, the user is sent to WelcomeActivity and this
        // screen closes.
        if (HWFaceCommonUtil.shareGetInt("HWFACE_LOGIN_STATE") == 3){
            Intent intent = new Intent(this,WelcomeActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
