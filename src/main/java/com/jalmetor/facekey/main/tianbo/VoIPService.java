/*
 * Keeps a sticky foreground service alive that listens for VoIP call events and, when a call comes
 * in, wakes the screen, disables the keyguard and opens CallActivity. onCreate registers the
 * listener, posts the foreground notification and takes a partial wake lock. onDestroy removes the
 * listener, drops the notification and releases that lock, so each step in one has a matching step
 * in the other. When the app's task is removed, any call is hung up and the device is unregistered
 * from the VoIP manager.
 */
package com.jalmetor.facekey.main.tianbo;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.zenridex.ucsdk.UCDevice;
import com.zenridex.ucsdk.UCVoipListener;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Timer;

import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

public class VoIPService extends Service {
    private static final String SERVICE = "voipService:";
    private Timer heartbeatTimer = new Timer();
    /**
     * Partial wake lock held from onCreate until onDestroy, so the CPU keeps running for incoming
     * calls while the screen is off.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * The same instance is passed to addListener in onCreate and to removeListener in onDestroy,
     * so removal matches what was registered.
     */
    UCVoipListener mVoIPListener = new UCVoipListener() {
        @Override
        public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State cstate, String msg) {
            // Only the incoming-call state reacts; every other call state change is ignored.
            if (cstate == LinphoneCall.State.IncomingReceived) {
                //解锁屏幕
                unlockScreen();
            }
        }

        @Override
        public void authenticationRequested(LinphoneCore linphoneCore, LinphoneAuthInfo linphoneAuthInfo, LinphoneCore.AuthMethod authMethod) {
            // Only HTTP digest challenges get a password set; other auth methods leave the auth
            // info unchanged.
            if (authMethod == LinphoneCore.AuthMethod.AuthMethodHttpDigest) {
                //需要输入密码
                linphoneAuthInfo.setPassword("YOUR_SIP_PASSWORD");
            }
        }
    };

    /**
     * 解锁屏幕
     */
    private void unlockScreen() {
        // Disabling the keyguard lets CallActivity show over the lock screen.
        KeyguardManager km = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unlock");
        //解锁
        kl.disableKeyguard();
        //获取电源管理器对象
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired; the lock is released right
        // away, so it only wakes the screen and does not keep it on.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "bright:VoIPService");
        //点亮屏幕
        wl.acquire();
        //释放
        wl.release();
        //打开应用
        Intent intent = new Intent(getApplicationContext(), CallActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_NEW_TASK is needed because a Service context has no activity task to start
        // into.
        startActivity(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after killing it, calling this
        // again with a null intent.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        // The listener is added first, so call events are handled from creation; CheckVoipRequest
        // gets the result code and a label for the action.
        CheckVoipRequest.checkRequestCode(UCDevice.getVoipManager().addListener(mVoIPListener), "添加呼叫状态监听");
        showNotification("智慧社区通话服务");
        Log.d(SERVICE, "服务创建onCreate");
        //获取电源管理器对象
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // PARTIAL_WAKE_LOCK keeps the CPU awake but not the screen.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myservice:" + "VoIPService");
        wakeLock.acquire();
    }

    @Override
    public void onDestroy() {
        CheckVoipRequest.checkRequestCode(UCDevice.getVoipManager().removeListener(mVoIPListener), "移除呼叫状态监听");
        //停止前台服务--参数：表示是否移除之前的通知
        stopForeground(true);
        Log.d(SERVICE, "服务销毁onDestroy");
        // Pairs with acquire in onCreate; releasing a wake lock that is not held throws.
        wakeLock.release();
        heartbeatTimer.cancel();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(SERVICE, "改变屏幕方向、弹出软件盘和隐藏软键盘onConfigurationChanged");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(SERVICE, "当前手机内存很低，执行了onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.d(SERVICE, "当前手机内存很低,执行了onTrimMemory");
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(SERVICE, "重新绑定VoIPService");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.i(SERVICE, "服务被移除onTaskRemoved");
        // Hang up before unregistering, so no call stays open once the task is swiped away.
        UCDevice.getVoipManager().hangup();
        UCDevice.getVoipManager().unregister();
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        Log.d(SERVICE, "服务转储dump");
    }

    private void showNotification(String ticker) {
        String title = "VoIPTalk";
        //Notifaction builder
        Notification.Builder builder = new Notification.Builder(this);
        // The channel id is SERVICE with low importance; creating a channel whose id already
        // exists does not add a second one, so repeated onCreate calls are fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and higher refuse a foreground notification without a channel.
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(SERVICE, title, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, SERVICE);
        }
        // Notification id 1 passed to startForeground is what stopForeground(true) later removes.
        Notification notification = builder.setContentTitle(title)
                .setContentText(ticker)
                .build();
        //将service前置，这样不容易被后台杀死
        startForeground(1, notification);

    }

}
