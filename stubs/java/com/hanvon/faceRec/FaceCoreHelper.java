// Stands in for the Hanvon face core (com.hanvon.faceRec, a native SDK not on Maven Central).
// Licence: HwInitFace takes only a 32-byte key whose SHA-256 is KEY_DIGEST, the digest of a secret
// that is not here. No key is shipped or made, so init fails and every other call returns < 0.
package com.hanvon.faceRec;

import android.content.Context;

import java.security.MessageDigest;

public class FaceCoreHelper {
    private static final String KEY_DIGEST = "72ba237c6f5c82ebb60842e7301def4c43865ee9edb2b0c938e2478fae3fa456";
    private static final int SIDE = 16;
    private static boolean ready;

    public static int HwInitFace(byte[] handle, byte[] key, Context context) {
        if (key == null || key.length != 32) {
            return -31;
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(key)) {
                sb.append(String.format("%02x", b));
            }
            if (!KEY_DIGEST.equals(sb.toString())) {
                return -31;
            }
        } catch (Exception e) {
            return -1;
        }
        ready = true;
        return 0;
    }

    // Face = bounding box of the 8x8 blocks brighter than the image mean, if the image has contrast
    // and the box covers 2%..80% of it. faceRes[0..3] = top, bottom, left, right.
    public static int HwDetectMultiFaceAndEyeEx(byte[] handle, byte[] img, int w, int h, int[] faceRes, int[] faceNum) {
        if (!ready) {
            return -1;
        }
        int bw = w / 8, bh = h / 8;
        if (bw < 2 || bh < 2 || img.length < w * h) {
            return -2;
        }
        int[] m = new int[bw * bh];
        long sum = 0, sq = 0;
        for (int by = 0; by < bh; by++) {
            for (int bx = 0; bx < bw; bx++) {
                int s = 0;
                for (int y = 0; y < 8; y++) {
                    for (int x = 0; x < 8; x++) {
                        s += img[(by * 8 + y) * w + bx * 8 + x] & 0xff;
                    }
                }
                m[by * bw + bx] = s / 64;
                sum += s / 64;
                sq += (s / 64) * (s / 64);
            }
        }
        int n = bw * bh;
        double mean = sum / (double) n, sd = Math.sqrt(sq / (double) n - mean * mean);
        int top = bh, bottom = -1, left = bw, right = -1;
        for (int i = 0; i < n; i++) {
            if (m[i] > mean + sd / 4) {
                top = Math.min(top, i / bw);
                bottom = Math.max(bottom, i / bw);
                left = Math.min(left, i % bw);
                right = Math.max(right, i % bw);
            }
        }
        double area = (bottom - top + 1) * (right - left + 1) / (double) n;
        if (sd < 12 || bottom < 0 || area < 0.02 || area > 0.8) {
            faceNum[0] = 0;
            return -3;
        }
        faceRes[0] = top * 8;
        faceRes[1] = bottom * 8 + 7;
        faceRes[2] = left * 8;
        faceRes[3] = right * 8 + 7;
        faceNum[0] = 1;
        return 0;
    }

    public static int HwGetFeatureSize(byte[] handle, int[] size) {
        if (!ready) {
            return -1;
        }
        size[0] = SIDE * SIDE;
        return 0;
    }

    // Feature = the face box sampled to 16x16 grey values, normalised to zero mean / unit spread.
    public static int HwGetFaceFeatureEx(byte[] handle, byte[] img, int w, int h, int[] faceRes, byte[] feature) {
        if (!ready) {
            return -1;
        }
        int top = faceRes[0], bottom = faceRes[1], left = faceRes[2], right = faceRes[3];
        if (top < 0 || left < 0 || bottom >= h || right >= w || bottom <= top || right <= left
                || feature.length < SIDE * SIDE) {
            return -2;
        }
        float[] v = new float[SIDE * SIDE];
        float mean = 0, sd = 0;
        for (int i = 0; i < v.length; i++) {
            int y = top + (i / SIDE) * (bottom - top) / (SIDE - 1);
            int x = left + (i % SIDE) * (right - left) / (SIDE - 1);
            v[i] = img[y * w + x] & 0xff;
            mean += v[i] / v.length;
        }
        for (float f : v) {
            sd += (f - mean) * (f - mean) / v.length;
        }
        sd = (float) Math.sqrt(sd) + 1e-3f;
        for (int i = 0; i < v.length; i++) {
            feature[i] = (byte) Math.max(-127, Math.min(127, Math.round((v[i] - mean) / sd * 40)));
        }
        return 0;
    }

    public static int HwCompareFeature(byte[] handle, byte[] a, byte[] b, float[] score) {
        if (!ready) {
            return -1;
        }
        double ab = 0, aa = 0, bb = 0;
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            ab += a[i] * b[i];
            aa += a[i] * a[i];
            bb += b[i] * b[i];
        }
        score[0] = aa == 0 || bb == 0 ? 0 : (float) Math.max(0, ab / Math.sqrt(aa * bb));
        return 0;
    }

    public static int HwNV21TORGB(int w, int h, byte[] nv21, byte[] rgb) {
        if (!ready) {
            return -1;
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int uv = w * h + (y / 2) * w + (x & ~1);
                int l = (nv21[y * w + x] & 0xff) - 16, v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
                int o = (y * w + x) * 3;
                rgb[o] = clamp(1.164f * l + 1.596f * v);
                rgb[o + 1] = clamp(1.164f * l - 0.813f * v - 0.391f * u);
                rgb[o + 2] = clamp(1.164f * l + 2.018f * u);
            }
        }
        return 0;
    }

    // Mask when the lower half of the face box differs strongly in brightness from the upper half.
    // score[0] = no mask, score[1] = mask.
    public static int HwJudgeMask(byte[] handle, byte[] rgb, int w, int h, int[] faceRes, int[] mask, float[] score) {
        if (!ready) {
            return -1;
        }
        int top = Math.max(0, faceRes[0]), bottom = Math.min(h - 1, faceRes[1]);
        int left = Math.max(0, faceRes[2]), right = Math.min(w - 1, faceRes[3]), mid = (top + bottom) / 2;
        if (bottom <= top || right <= left) {
            return -2;
        }
        double up = 0, low = 0;
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                int o = (y * w + x) * 3;
                double g = 0.299 * (rgb[o] & 0xff) + 0.587 * (rgb[o + 1] & 0xff) + 0.114 * (rgb[o + 2] & 0xff);
                if (y < mid) {
                    up += g / ((mid - top) * (right - left + 1));
                } else {
                    low += g / ((bottom - mid + 1) * (right - left + 1));
                }
            }
        }
        score[1] = (float) (1 / (1 + Math.exp(-60 * (Math.abs(low - up) / 255 - 0.12))));
        score[0] = 1 - score[1];
        mask[0] = score[1] > 0.5f ? 1 : 0;
        return 0;
    }

    private static byte clamp(float f) {
        return (byte) Math.max(0, Math.min(255, Math.round(f)));
    }
}
