/*
 * Keeps one Context in a static field shared by every caller, and uses it to ask
 * ConnectivityManager whether the active network is connected. setContext has to run first,
 * because with no context isNetworkAvailable throws NullPointerException.
 */
package com.zenridex.ucsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceEnvironment {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        DeviceEnvironment.context = context;
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo n = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return n != null && n.isConnected();
    }
}
