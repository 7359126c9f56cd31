/*
 * Decodes a Base64 JPEG to a bitmap, turns each ARGB pixel into one grey byte, detects the face,
 * then extracts its feature with the shared handle HWFaceClient.pHandle. Any exception along the
 * way is turned into a null result.
 */
package com.jalmetor.facekey.checkWork.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.hanvon.faceRec.CameraDataHelp;
import com.hanvon.faceRec.FaceCoreHelper;
import com.jalmetor.facekey.checkWork.faceRec.HWFaceClient;

public class CheckFeatureUtils {
    /**
     * Face feature of a Base64 JPEG photo, extracted by the face core; null on any failure.
     */
    public static byte[] readFeatureFromBase64(String b64) {
        try {
            byte[] jpg = Base64.decode(b64, Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image; getWidth then throws,
            // and the catch returns null.
            Bitmap bmp = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            int[] colors = new int[width * height];
            // One byte per pixel: a 100x120 photo gives a 12000-byte grey buffer.
            byte[] gray = new byte[width * height];
            bmp.getPixels(colors, 0, width, 0, 0, width, height);
            CameraDataHelp.RGB2GRAY(colors, width, height, gray);
            int[] faceNum = {1};
            int[] faceRes = new int[228];
            if (FaceCoreHelper.HwDetectMultiFaceAndEyeEx(HWFaceClient.pHandle, gray, width, height, faceRes, faceNum) != 0) {
                return null;
            }
            int[] size = new int[1];
            FaceCoreHelper.HwGetFeatureSize(HWFaceClient.pHandle, size);
            byte[] feature = new byte[size[0]];
            if (FaceCoreHelper.HwGetFaceFeatureEx(HWFaceClient.pHandle, gray, width, height, faceRes, feature) != 0) {
                return null;
            }
            return feature;
        } catch (Exception e) {
            return null;
        }
    }
}
