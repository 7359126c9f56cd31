/*
 * Logs at debug level whether a VoIP request succeeded, adding a success or failure word to the
 * tip; an int code counts as success only when it is 0.
 */
package com.jalmetor.facekey.main.tianbo;

import android.util.Log;

public class CheckVoipRequest {
    private static final String TAG  = "voipTage:";


    public static void checkRequestCode(int code, String tip) {
        if (code != 0) {
            Log.d(TAG, tip + "失败");
        } else {
            Log.d(TAG, tip + "成功");
        }
    }

    public static void checkRequestCode(boolean success, String tip) {
        if (!success) {
            Log.d(TAG, tip + "失败");
        } else {
            Log.d(TAG, tip + "成功");
        }
    }

}
