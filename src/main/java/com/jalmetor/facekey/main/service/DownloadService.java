/*
 * Lets a bound client start an APK download. The file goes to the app's external downloads folder
 * through OkHttp's callback thread, and only a successful transfer opens the system installer for
 * it.
 */
package com.jalmetor.facekey.main.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import com.jalmetor.facekey.main.utils.HttpUtil;
import com.jalmetor.facekey.main.utils.LogUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

/**
 * Downloads the app's APK and hands it to the package installer.
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    /**
     * A single binder per service instance; every bound client gets this same object.
     */
    private final DownloadBinder binder = new DownloadBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class DownloadBinder extends Binder {
        /**
         * Returns at once; each call fetches the URL and writes to the same "app.apk", replacing
         * any earlier download.
         */
        public void startDownload(String url) {
            HttpUtil.getClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.e(TAG, "download failed: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-2xx answer is logged and closed, and nothing is installed.
                    if (!response.isSuccessful()) {
                        LogUtil.e(TAG, "download failed: HTTP " + response.code());
                        response.close();
                        return;
                    }
                    // getExternalFilesDir can return null when shared storage is unavailable, and
                    // the file is then created relative to that missing folder.
                    File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app.apk");
                    // The resources close in reverse order even if the copy fails; an IOException
                    // then leaves onResponse before install runs.
                    try (ResponseBody body = response.body(); BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                        sink.writeAll(body.source());
                    }
                    install(file);
                }
            });
        }
    }

    private void install(File apk) {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, "com.jalmetor.facekey.fileprovider", apk) : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a Service, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}
