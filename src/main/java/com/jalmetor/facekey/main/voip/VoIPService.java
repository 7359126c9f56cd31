/*
 * Runs as a sticky foreground service that reacts to VoIP call-state and authentication events
 * from HanvonVoipManager. Each start command registers the listener and posts a notification that
 * clear-all does not remove, and destroy unregisters the listener and leaves the foreground state.
 * On an incoming call the listener records the state and caller name in static fields, lifts the
 * keyguard, wakes the screen if it is off and opens IncomingCallActivity. When the call ends it
 * resets the fields and re-enables the keyguard. When the app's task is removed, the service hangs
 * up and clears the registration info.
 */
package com.jalmetor.facekey.main.voip;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.hanvon.sdk.voip.utils.HanvonVoipManager;
import com.jalmetor.facekey.R;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;
import com.jalmetor.facekey.main.exception.MyUncaughtExceptionHandler;
import com.jalmetor.facekey.main.utils.LogUtil;

import org.linphone.core.AuthInfo;
import org.linphone.core.AuthMethod;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListener;
import org.linphone.core.CoreListenerStub;

public class VoIPService extends Service {
    private final String TAG = getClass().getSimpleName();
    /**
     * Static, so it is shared across the process. The listener writes only IncomingReceived or End
     * here, and the value starts at End.
     */
    public static Call.State currentState = Call.State.End;
    /**
     * Caller display name for the current incoming call. It is reset to an empty string when the
     * call ends.
     */
    public static String displayName = "";
    /**
     * Set by the most recent disableKeyguard call. It stays null until the first incoming call,
     * which is why the End branch checks it before re-enabling.
     */
    private KeyguardManager.KeyguardLock keyguardLock;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The listener is added on every start command and removed in onDestroy.
        HanvonVoipManager.addListener(coreListener);
        showNotification();
        // START_STICKY has the system recreate the service after it is killed, so onStartCommand
        // runs again and the listener is registered again.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        HanvonVoipManager.hangup();
        HanvonVoipManager.clearRegisterInfo();
    }

    @Override
    public void onDestroy() {
        HanvonVoipManager.removeListener(coreListener);
        // Passing true also removes the notification that showNotification posted.
        stopForeground(true);
        super.onDestroy();
    }

    private CoreListener coreListener = new CoreListenerStub() {
        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            LogUtil.e(TAG, "message:" + message);
            if (state == Call.State.IncomingReceived) {
                LogUtil.e(TAG, "start_income");
                currentState = Call.State.IncomingReceived;
                // Read before the activity starts, because startIncomingCallActivity passes this
                // field as the "name" extra.
                displayName = call.getRemoteAddress().getDisplayName();
                disableKeyguard();
                wakeUpScreen();
                startIncomingCallActivity();
            } else if (state == Call.State.End) {
                // Other states leave currentState and displayName unchanged. The keyguard that
                // the incoming call lifted comes back.
                currentState = Call.State.End;
                displayName = "";
                if (keyguardLock != null) {
                    keyguardLock.reenableKeyguard();
                }
            }
        }

        @Override
        public void onAuthenticationRequested(Core core, AuthInfo authInfo, AuthMethod method) {
            if (method == AuthMethod.HttpDigest) {
                // Only HttpDigest challenges are answered, using the password read through
                // HWFaceCommonUtil.shareGet under this key. For any other method, authInfo is not
                // added.
                authInfo.setPassword(HWFaceCommonUtil.shareGet("HWFACE_LOGIN_CLOUD_TALK_PASSWORD"));
                core.addAuthInfo(authInfo);
            }
        }
    };

    /**
     * 通知栏中显示服务正在运行中
     */
    private void showNotification() {
        Notification.Builder builder;
        // Android O and later need a notification channel. The class's simple name serves as both
        // the channel id and the channel name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(TAG, TAG,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(this, TAG);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setContentTitle(getString(R.string.app_name))
                .setContentText("可视对讲服务运行中")
                .setSmallIcon(R.drawable.icon)
                .build();
        // FLAG_NO_CLEAR keeps a clear-all action from dismissing the notification.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(1, notification);
    }

    private void disableKeyguard() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // A new lock is created on each incoming call and replaces the previous reference, so only
        // the latest lock is re-enabled when a call ends.
        keyguardLock = keyguardManager.newKeyguardLock(TAG);
        // The keyguard is disabled only when it is currently showing.
        if(keyguardManager.inKeyguardRestrictedInputMode()){
            keyguardLock.disableKeyguard();
        }
    }

    private void wakeUpScreen() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, TAG);
        // isInteractive exists from API 20 onward, and older devices use isScreenOn instead.
        // Either way, the wake lock is acquired only when the screen is off.
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && !powerManager.isInteractive())
                || (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && !powerManager.isScreenOn())) {
            wakeLockAcquire(wakeLock);
        }
    }

    private void wakeLockAcquire(PowerManager.WakeLock wakeLock) {
        try {
            // The 10-second timeout releases the lock without an explicit release. If the
            // wake-lock permission is missing, the SecurityException is logged rather than thrown
            // from the call-state callback.
            wakeLock.acquire(10 * 1000L);
        } catch (SecurityException e) {
            MyUncaughtExceptionHandler.writeLog(e);
        }
    }

    private void startIncomingCallActivity() {
        Intent intent = new Intent(getApplicationContext(), IncomingCallActivity.class);
        // NEW_TASK is required to start an activity from a service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("name", displayName);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
