// Stands in for the JPush SDK's JPushInterface (cn.jpush, not on Maven Central): no push service here,
// so init makes and keeps a local registration id and the other calls record their state in prefs "jpush".
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static boolean debug;

    public static void setDebugMode(boolean on) {
        debug = on;
    }

    public static void init(Context context) {
        SharedPreferences sp = prefs(context);
        // The id is made at once, so getRegistrationID is non-empty right after init. The real SDK
        // gets it from its server later, so there it can be empty at first.
        if (sp.getString("rid", "").isEmpty()) {
            byte[] b = new byte[9];
            new SecureRandom().nextBytes(b);
            StringBuilder sb = new StringBuilder();
            for (byte x : b) {
                sb.append(String.format("%02x", x));
            }
            sp.edit().putString("rid", sb.toString()).apply();
        }
        if (debug) {
            Log.d(TAG, "init, registration id " + getRegistrationID(context));
        }
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getString("rid", "");
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
        Log.i(TAG, "push stopped");
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    public static void reportNotificationOpened(Context context, String msgId, byte romType) {
        prefs(context).edit().putString("opened", msgId + "," + romType).apply();
        Log.i(TAG, "notification opened " + msgId + " rom " + romType);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }
}
