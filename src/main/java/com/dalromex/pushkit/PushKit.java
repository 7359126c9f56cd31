/*
 * The registry is chosen on the first updateToken call from the ROM name and the maker, then kept
 * in a static field so later calls go straight to its updateToken. A registry reports a token
 * through handleTokenUpdated, which passes it to the server. handleMessageReceived turns a message
 * into a broadcast for this app only. Everything is logged under the PushKit tag.
 */
package com.dalromex.pushkit;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.jalmetor.facekey.meizupush.events.ThroughMessageEvent;
import com.zenridex.ucsdk.UCDevice;

import org.linphone.BuildProperties;

/**
 * Vendor push for the intercom: the device's push registry gets the token, which goes to the server
 * through UCDevice; pushed messages are handed on to the app as a broadcast with a ThroughMessageEvent.
 */
public class PushKit {
    public static final String ACTION_MESSAGE = "com.dalromex.pushkit.MESSAGE";
    /**
     * Stays null on a device without a matching registry, so each updateToken repeats the lookup
     * there.
     */
    private static PushRegistry registry;

    /**
     * Synchronized so two early calls cannot create and initialise two registries.
     */
    public static synchronized void updateToken() {
        if (registry == null) {
            registry = registryFor(new BuildProperties().checkSystemVersion(), Build.MANUFACTURER);
            if (registry == null) {
                // Huawei (EMUI) hands its token to HuaweiPushReceiver by itself.
                log("no push registry for %s", Build.MANUFACTURER);
                return;
            }
            registry.init(UCDevice.getContext());
        }
        registry.updateToken();
    }

    private static PushRegistry registryFor(String rom, String maker) {
        // The ROM name is checked before the maker, so a MIUI device gets MiPush whatever its
        // maker.
        if (BuildProperties.MIUI.equals(rom) || BuildProperties.XIAOMI.equalsIgnoreCase(maker)) {
            return new MiPushRegistry();
        } else if (BuildProperties.FLYME.equals(rom) || BuildProperties.MEIZU.equalsIgnoreCase(maker)) {
            return new MeizuPushRegistry();
        } else if ("oppo".equalsIgnoreCase(maker)) {
            return new OppoPushRegistry();
        } else if ("vivo".equalsIgnoreCase(maker)) {
            return new VivoPushRegistry();
        }
        return null;
    }

    public static void handleTokenUpdated(Context context, final String token) {
        log("token %s", token);
        // A false return is logged at once; otherwise the lambda logs the outcome later, with e
        // null meaning success.
        if (!UCDevice.reportPushToken(token, e -> log("token %s reported: %s", token, e == null ? "ok" : e))) {
            log("token %s not reported: no registered number", token);
        }
    }

    public static void handleMessageReceived(Context context, String message) {
        log("message %s", message);
        // setPackage keeps the broadcast inside this app.
        context.sendBroadcast(new Intent(ACTION_MESSAGE).setPackage(context.getPackageName())
                .putExtra("event", new ThroughMessageEvent(message)));
    }

    public static void log(String format, Object... args) {
        // With no args the text is logged as is, so a literal % in it cannot make String.format
        // throw.
        Log.d("PushKit", args.length == 0 ? format : String.format(format, args));
    }
}
