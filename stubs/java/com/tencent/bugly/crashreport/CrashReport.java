// Stands in for Tencent Bugly's CrashReport: the crash-report service cannot be reached here, so
// init installs no handler and only records the call.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.i("CrashReport", "init " + appId + " debug=" + debug);
    }
}
