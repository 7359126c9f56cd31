/*
 * Registers the high-importance intercom channel with lights and vibration. Calling it again is
 * harmless, because creating a channel whose id already exists only updates its name and
 * description.
 */
package com.jalmetor.facekey.main.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationUtils {
    /**
     * Creates the intercom notification channel (API 26+), the same id the push registries use.
     */
    public static void initNotificationChannel(Context context) {
        // Below API 26 channels do not exist and notifications need none, so nothing is done
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("voip_channel", "可视对讲通知",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("用来接收可视对讲通知");
            channel.enableLights(true);
            channel.enableVibration(true);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
