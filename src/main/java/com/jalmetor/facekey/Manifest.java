/*
 * Holds string constants for the app's push-messaging permissions, referenced as
 * Manifest.permission.NAME.
 */
package com.jalmetor.facekey;

/**
 * Custom permission names, each prefixed with the app package com.jalmetor.facekey.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.jalmetor.facekey.permission.C2D_MESSAGE";
    /**
     * MESSAGE alone sits under a push sub-package instead of directly under the package prefix.
     */
    public static final String MESSAGE = "com.jalmetor.facekey.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.jalmetor.facekey.permission.MIPUSH_RECEIVE";
    public static final String PROCESS_PUSH_MSG = "com.jalmetor.facekey.permission.PROCESS_PUSH_MSG";
  }
}
