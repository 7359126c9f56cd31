/*
 * Contract for vendor push registries: init with a Context, updateToken, reset.
 */
package com.dalromex.pushkit;

import android.content.Context;

public interface PushRegistry {
    public void init(Context context);
    public void updateToken();
    public void reset();
}
