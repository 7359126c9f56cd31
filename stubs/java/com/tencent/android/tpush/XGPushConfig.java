// Stands in for Tencent XG push's XGPushConfig: the debug switch (logs of the stand-in push manager).
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static boolean debug;

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }

    /** There are no vendor channels behind this stand-in. */
    public static void enableOtherPush(Context context, boolean enable) {
    }
}
