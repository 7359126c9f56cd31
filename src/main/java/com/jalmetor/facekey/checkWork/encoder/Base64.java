package com.jalmetor.facekey.checkWork.encoder;

/**
 * Base64 text of a face template, in lines of 76 characters.
 */
public class Base64 {
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.DEFAULT);
    }
}
