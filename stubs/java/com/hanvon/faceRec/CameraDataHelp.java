// Stands in for the Hanvon face SDK's CameraDataHelp (not on Maven Central): ARGB pixels to 8-bit grey.
package com.hanvon.faceRec;

public class CameraDataHelp {
    public static void RGB2GRAY(int[] argb, int w, int h, byte[] gray) {
        for (int i = 0; i < w * h; i++) {
            int c = argb[i];
            gray[i] = (byte) ((299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000);
        }
    }
}
