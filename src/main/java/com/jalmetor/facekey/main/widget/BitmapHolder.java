/*
 * Holds two process-wide bitmaps, one without a mask and one with a mask. initBitmap decodes them
 * from strings through ImageUtil, and recycleBitmap frees them.
 */
package com.jalmetor.facekey.main.widget;

import android.graphics.Bitmap;

import com.jalmetor.facekey.main.utils.ImageUtil;

public class BitmapHolder {
    public static Bitmap noMaskBmp;
    public static Bitmap withMaskBmp;

    public static void initBitmap(String noMaskBmpStr, String withMaskBmpStr) {
        noMaskBmp = ImageUtil.stringToBitmap(noMaskBmpStr);
        withMaskBmp = ImageUtil.stringToBitmap(withMaskBmpStr);
    }

    public static void recycleBitmap() {
        // The null checks let this run before initBitmap or more than once. Nulling the fields
        // keeps recycled bitmaps from being reached through this class.
        if(noMaskBmp != null) {
            noMaskBmp.recycle();
            noMaskBmp = null;
        }
        if(withMaskBmp != null) {
            withMaskBmp.recycle();
            withMaskBmp = null;
        }
    }
}
