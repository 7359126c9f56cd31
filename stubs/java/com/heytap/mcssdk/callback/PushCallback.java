// Stands in for OPPO's PushCallback: results of register / unregister (0 = done).
package com.heytap.mcssdk.callback;

public interface PushCallback {
    void onRegister(int responseCode, String registerId);

    void onUnRegister(int responseCode);
}
