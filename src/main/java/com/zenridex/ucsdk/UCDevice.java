package com.zenridex.ucsdk;

import android.content.Context;

/**
 * Static SDK entry point; it cannot be instantiated.
 */
public class UCDevice {

    private UCDevice() { }

    /**
     * @return current context, null if not initialized.
     */
    public static Context getContext() {
        return DeviceEnvironment.getContext();
    }

    /**
     * @return voipManager or null if not initialized.
     */
    public static UCVoipManager getVoipManager() {
        return VoipEnvironment.getVoipManager();
    }

    /**
     * @return true once a context has been set by initial().
     */
    public static boolean isInitialized() {
        return DeviceEnvironment.getContext() != null;
    }

    public interface OnInitListener {
        /**
         * call back when initialize success.
         */
        void onInitialized();

        /**
         * call back when initialize error.
         */
        void onError(Exception e);
    }

    /**
     * Initialize environment. Errors are reported to the listener.
     * @param l listener or null
     */
    public static void initial(Context context, OnInitListener l) {
        // A repeated call is ignored, and its listener receives no callback at all.
        if (isInitialized()) {
            return;
        }
        if (context == null) {
            if (l != null) {
                l.onError(new IllegalArgumentException("Context cannot be null"));
            }
            return;
        }
        try {
            // Only the application context is passed on, so an Activity given here is not held.
            context = context.getApplicationContext();
            DeviceEnvironment.setContext(context);
            VoipEnvironment.init(context);
            if (l != null) {
                l.onInitialized();
            }
        } catch (Exception e) {
            // Any failure during setup, including an exception thrown by onInitialized itself, is
            // reported through onError.
            if (l != null) {
                l.onError(new IllegalArgumentException("Listener onInitialized error"));
            }
        }
    }

    public interface OnCompleteListener {
        void onCompleted(Exception e);
    }

    /**
     * report push token to server
     * @param token push token.
     */
    public static boolean reportPushToken(String token, OnCompleteListener l) {
        return VoipEnvironment.reportPushToken(token, l);
    }

    /**
     * @return true when connection is available, false if network not available.
     */
    public static boolean isNetWorkAvailable() {
        return DeviceEnvironment.isNetworkAvailable();
    }
}
