/*
 * Shares one OkHttpClient so all requests reuse its connection pool. Connections time out after 10
 * seconds, reads and writes after 20.
 */
package com.jalmetor.facekey.main.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpUtil {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build();

    public static OkHttpClient getClient() {
        return client;
    }
}
