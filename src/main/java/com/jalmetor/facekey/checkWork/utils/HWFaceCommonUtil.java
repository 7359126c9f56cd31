/*
 * Every settings call goes through the static sp, which sharedPreferences() must set first; before
 * that any shareGet or sharePut throws NullPointerException. Missing keys read as the empty
 * string, -1 or false. The attendance URLs append fixed paths to the stored ATTEND_URL, while the
 * cloud URLs come from TextUtil.getUrl.
 */
package com.jalmetor.facekey.checkWork.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalmetor.facekey.checkWork.faceRec.HWFaceClient;
import com.jalmetor.facekey.main.WorkApplication;
import com.jalmetor.facekey.main.utils.FileUtil;
import com.jalmetor.facekey.main.utils.TextUtil;

import java.io.File;

import okio.BufferedSource;
import okio.Okio;

/**
 * The app's settings store (one SharedPreferences file) and face-module helpers.
 */
public class HWFaceCommonUtil {
    /** Face-module files: /image camera shots, /succ/ the enrolment photo. */
    public static String sdkDataFile = Environment.getExternalStorageDirectory() + "/facekey/sdk";
    private static SharedPreferences sp;

    public static void sharedPreferences() {
        sp = WorkApplication.getInstance().getSharedPreferences("hwface", Context.MODE_PRIVATE);
    }

    public static String shareGet(String key) {
        return sp.getString(key, "");
    }

    public static int shareGetInt(String key) {
        return sp.getInt(key, -1);
    }

    public static boolean shareGetBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public static boolean shareGetBooleanWithDefault(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    /**
     * apply returns at once and writes in the background, yet the next shareGet already sees the
     * new value.
     */
    public static void sharePut(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public static void sharePut(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public static void sharePut(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /**
     * Stores a Base64 feature template as the local standard or mask template file.
     */
    public static void saveFeatureFile(String b64, boolean isMask) {
        // Mask and standard templates go to separate files under innerDataFile, so saving one
        // leaves the other.
        FileUtil.writeToFile(b64, HWFaceClient.innerDataFile + (isMask ? "/hwFeatureMask.dat" : "/hwFeature.dat"), false);
    }

    /**
     * Base64 (one line) of the photo dir/fileName, null when it cannot be read.
     */
    public static String getFeaturePhotos(String dir, String fileName) {
        try (BufferedSource source = Okio.buffer(Okio.source(new File(dir, fileName)))) {
            // NO_WRAP yields a single line, unlike checkWork's Base64.encode, which breaks lines.
            return Base64.encodeToString(source.readByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static void setScreenBright(Activity activity) {
        // Forces this window alone to full brightness.
        setBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
    }

    public static void setScreenOriginalBright(Activity activity) {
        // Hands the window's brightness back to the system setting.
        setBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    /** Full brightness while the camera looks at the face. */
    public static void initScreenBright(Activity activity) {
        setScreenBright(activity);
    }

    private static void setBrightness(Activity activity, float brightness) {
        // The layout params are changed and then set again, because the window applies the new
        // brightness only on setAttributes.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
    }

    public static void displayStr(String str) {
        // Uses the application context, so any screen can call it.
        Toast.makeText(WorkApplication.getInstance(), str, Toast.LENGTH_SHORT).show();
    }

    public static String getGetFeature() {
        // ATTEND_URL is joined without a separator, so it needs a trailing slash; an unset key
        // leaves only the relative path.
        return shareGet("ATTEND_URL") + "mobiSetting/getEmployeeFeaturePicToMobi.do";
    }

    public static String getUploadPic() {
        return shareGet("ATTEND_URL") + "m/uploadPic.do";
    }

    public static String getUploadMaskPic() {
        return shareGet("ATTEND_URL") + "m/uploadMaskPic.do";
    }

    public static String getAddCardNew() {
        return shareGet("ATTEND_URL") + "m/addCardNew.do";
    }

    public static String getSetFeature() {
        return shareGet("ATTEND_URL") + "m/setFeature.do";
    }

    public static String getCloudLoginUrl() {
        return TextUtil.getUrl("/cloud/login");
    }

    public static String getCloudUploadPhotoUrl() {
        return TextUtil.getUrl("/cloud/uploadPhoto");
    }
}
