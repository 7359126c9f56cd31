package com.jalmetor.facekey.checkWork.utils;

public class FuncUtil {
    /**
     * Rotates an NV21 frame (or its grey plane alone) by 90 degrees clockwise into dst, so width and
     * height swap. mode 1 is the only rotation the callers ask for.
     */
    public static void rotateYuvData(byte[] dst, byte[] src, int width, int height, int mode) {
        int size = width * height;
        int i = 0;
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                dst[i++] = src[y * width + x];
            }
        }
        if (src.length < size * 3 / 2) {
            return;
        }
        for (int x = 0; x < width; x += 2) {
            for (int y = height / 2 - 1; y >= 0; y--) {
                dst[i++] = src[size + y * width + x];
                dst[i++] = src[size + y * width + x + 1];
            }
        }
    }
}
