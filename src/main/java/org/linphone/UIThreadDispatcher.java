/*
 * Posts to a Handler on the main looper, so the runnable runs later on the UI thread even when
 * called from that thread.
 */
package org.linphone;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class UIThreadDispatcher {
    public static void Dispatch(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void Dispatch(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }
}
