/*
 * Runs app-wide setup. At process start it loads preferences, reads first_use into isFirstUse and
 * installs the crash handler; on later launches it runs init() on a new thread, while on first use
 * init() waits until startUp() is called. init() sets up crash reporting, xUtils, a default camera
 * config, VoIP when a number is stored, a lifecycle hook that brings up the incoming-call screen,
 * and push. initStarted and initFinished keep startUp from starting init() a second time.
 */
package com.jalmetor.facekey.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.jalmetor.facekey.checkWork.register.FileUtil;
import com.jalmetor.facekey.checkWork.register.camera.CameraConfig;
import com.jalmetor.facekey.checkWork.register.camera.Constants;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;
import com.jalmetor.facekey.main.exception.MyUncaughtExceptionHandler;
import com.jalmetor.facekey.main.utils.TextUtil;
import com.jalmetor.facekey.main.voip.IncomingCallActivity;
import com.jalmetor.facekey.main.voip.RegisterUtil;
import com.jalmetor.facekey.main.voip.VoIPService;
import com.tencent.bugly.crashreport.CrashReport;

import org.linphone.core.Call;
import org.xutils.x;

public class WorkApplication extends Application {

    public static byte[] globalHandle = new byte[4];
    public static String strCookie;
    public static boolean isDebug;
    public static WorkApplication mApp;
    /**
     * Read once in onCreate; it is not updated here when first use is later confirmed.
     */
    public static boolean isFirstUse;

    private static final String TAG = "WorkApplication";

    /**
     * volatile, so the instance set in onCreate is seen by the worker threads that call
     * getInstance().
     */
    public static volatile WorkApplication instance;

    private static HandlerThread handlerThread = new HandlerThread("video");

    public static Handler handler;

    /**
     * Written at the end of init() on its worker thread and read by startUp().
     */
    public boolean initFinished;
    /** Set by the first startUp(), so a later call while its init() still runs starts no second one. */
    private boolean initStarted;

    public static WorkApplication getInstance() {
        return instance;
    }

    static {
        // The thread is started when the class loads, so handler has a looper and work posted to
        // it runs off the main thread.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        //先加载sharedPreferences
        HWFaceCommonUtil.sharedPreferences();
        //然后判断是不是第一次使用
        isFirstUse = HWFaceCommonUtil.shareGetBooleanWithDefault(
                "first_use", true);

        isDebug = false;

        Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler());
        // On first use nothing starts here; startUp() starts it later.
        if(!isFirstUse){
           new Thread(){
                @Override
                public void run() {
                    init();
                }
            }.start();
        }
    }

    /**
     * 第一次登陆
     */
    public synchronized void startUp(){
        // Returns early once an earlier init() has finished or a startUp() has already started one.
        if (initFinished || initStarted) {
            return;
        }
        // Set inside the synchronized method before the thread starts, so a second call returns
        // even while init() is still running.
        initStarted = true;
        new Thread(){
            @Override
            public void run() {
                init();
            }
        }.start();
    }
    /**
     * 初始化各种资源
     */
    private void init(){
        Log.e(TAG, "init");
        long time = System.currentTimeMillis();

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        x.Ext.init(this);

        // A default is written only when no config can be read, so a saved config is kept.
        if (FileUtil.readObject(Constants.CAMERA_CONFIG_FILE) == null) {
            FileUtil.writeObject(new CameraConfig(0, 640, 480, 90, 90), Constants.CAMERA_CONFIG_FILE);
        }
        // VoIP is set up only when a HWFACE_ZENRIDEX_NUMBER has been stored.
        if (!TextUtil.isEmpty(HWFaceCommonUtil.shareGet("HWFACE_ZENRIDEX_NUMBER"))) {
            RegisterUtil.initVoip(getApplicationContext());
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // On each activity resume during an incoming call, the call screen is opened
                // unless it is the one resuming, so the call stays in front across screen changes.
                if (VoIPService.currentState == Call.State.IncomingReceived && !(activity instanceof IncomingCallActivity)) {
                    Intent intent = new Intent(getApplicationContext(), IncomingCallActivity.class);
                    // NEW_TASK is needed because the start comes from the application context
                    // rather than an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("name", VoIPService.displayName);
                    startActivity(intent);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        //极光推送初始化
        initJPush();

        HWFaceCommonUtil.sharedPreferences();
        // Set last, so it is true only once every step above has run.
        initFinished = true;
        Log.e(TAG, "time:" + (System.currentTimeMillis()-time));
    }

    /**
     * 极光推送初始化
     */
    private void initJPush(){
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        Log.e("JPushReceiver",JPushInterface.getRegistrationID(this));
    }
}
