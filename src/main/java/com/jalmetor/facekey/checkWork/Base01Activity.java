package com.jalmetor.facekey.checkWork;

import android.app.Activity;
import android.os.Bundle;

import com.jalmetor.facekey.main.utils.HttpUtil;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Base of the older face screens: builds the screen in onCreate and posts requests; the answer goes
 * to mNetResult and netSucc(), a failure to netFail() (both off the UI thread).
 */
public abstract class Base01Activity extends Activity {
    protected String mFlag;
    protected String mNetResult;
    protected String cloudLoginCookie;
    protected int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        setContentView();
        initView();
        initListeners();
        initData();
    }

    public abstract void setContentView();

    public abstract void initData();

    public abstract void initView();

    public abstract void initListeners();

    protected abstract void netSucc();

    protected abstract void netFail();

    /** Posts the k=v&k=v body as a form, on a new thread. */
    void jsonPostSingleStruts(final String url, final String body) {
        new Thread(() -> post(url, RequestBody.create(MediaType.get("application/x-www-form-urlencoded"), body), null)).start();
    }

    /** Posts JSON with the cookie (if any), on the calling thread; a Set-Cookie answer is kept in cloudLoginCookie. */
    void jsonPostIncludeCookie(String url, String jsonBody, String cookie) {
        post(url, RequestBody.create(MediaType.get("application/json; charset=utf-8"), jsonBody), cookie);
    }

    private void post(String url, RequestBody body, String cookie) {
        Request.Builder request = new Request.Builder().url(url).post(body);
        if (cookie != null) {
            request.header("Cookie", cookie);
        }
        try (Response response = HttpUtil.getClient().newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new java.io.IOException("HTTP " + response.code());
            }
            if (response.header("Set-Cookie") != null) {
                cloudLoginCookie = response.header("Set-Cookie").split(";")[0];
            }
            mNetResult = response.body().string();
        } catch (Exception e) {
            netFail();
            return;
        }
        netSucc();
    }
}
