// Stands in for vivo's push client (com.vivo.push.PushClient): no vivo push service here; turning push on
// makes the reg id locally and answers with the RECEIVE broadcast.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.UUID;

public class PushClient {
    private static PushClient instance;
    private final Context context;
    private String regId;

    private PushClient(Context context) {
        this.context = context;
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) instance = new PushClient(context.getApplicationContext());
        return instance;
    }

    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
        if (regId == null) regId = UUID.randomUUID().toString().replace("-", "");
        listener.onStateChanged(0);
        context.sendBroadcast(new Intent("com.vivo.pushclient.action.RECEIVE").setPackage(context.getPackageName()).putExtra("regId", regId));
    }
}
