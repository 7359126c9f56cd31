package com.jalmetor.facekey.checkWork.faceRec;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;

import com.jalmetor.facekey.main.WorkApplication;
import com.jalmetor.facekey.main.utils.HttpUtil;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONObject;

/**
 * Face-core handle and licence key. Keys are files innerDataFile/hwkey<type>.dat, stored only when
 * the activation server hands one out.
 */
public class HWFaceClient {
    public static byte[] pHandle = new byte[4];
    public static byte[] bpKeyCode;
    public static String innerDataFile = WorkApplication.getInstance().getFilesDir() + "/hwface";
    public static byte[] featureFile;

    public static int GetKeyCode() {
        return GetKeyCode(0);
    }

    /**
     * Reads the stored key of keyType into bpKeyCode: 0 when one was read, -1 otherwise.
     */
    public static int GetKeyCode(int keyType) {
        bpKeyCode = null;
        File file = new File(innerDataFile, "hwkey" + keyType + ".dat");
        if (!file.isFile()) {
            return -1;
        }
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            bpKeyCode = source.readByteArray();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Asks the activation server for a key (blocking; callers run it on a worker thread). flag: the
     * core refused the key it had (-31). Always ends with message 400 to handler.
     */
    public static void InitFaceClient(String ip, int port, Context ctx, Handler handler, boolean flag) {
        String deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        FormBody body = new FormBody.Builder().add("deviceId", deviceId == null ? "" : deviceId)
                .add("flag", String.valueOf(flag)).build();
        Request request = new Request.Builder().url("http://" + ip + ":" + port + "/activate").post(body).build();
        try (Response response = HttpUtil.getClient().newCall(request).execute()) {
            if (response.isSuccessful()) {
                JSONObject json = new JSONObject(response.body().string());
                if (json.optInt("code", -1) == 0 && json.has("key")) {
                    File file = new File(innerDataFile, "hwkey0.dat");
                    file.getParentFile().mkdirs();
                    try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                        sink.write(Base64.decode(json.getString("key"), Base64.DEFAULT));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(400);
    }

    public static void ReleaseFaceClient() {
        pHandle = new byte[4];
    }
}
