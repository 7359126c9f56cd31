// Stands in for xUtils3's HttpManager: sends the request with OkHttp and calls back on the UI thread.
package org.xutils;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class HttpManager {
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    public Callback.Cancelable get(RequestParams params, Callback.CommonCallback<String> callback) {
        return send(params, false, callback);
    }

    public Callback.Cancelable post(RequestParams params, Callback.CommonCallback<String> callback) {
        return send(params, true, callback);
    }

    private Callback.Cancelable send(RequestParams params, boolean post, final Callback.CommonCallback<String> cb) {
        final Call call;
        try {
            call = client.newCall(params.toRequest(post));
        } catch (RuntimeException e) {
            deliver(cb, null, e);
            return new Callback.Cancelable() {
                public void cancel() {
                }
            };
        }
        call.enqueue(new okhttp3.Callback() {
            public void onFailure(Call c, IOException e) {
                deliver(cb, null, c.isCanceled() ? new Callback.CancelledException(e.toString()) : e);
            }

            public void onResponse(Call c, Response r) {
                try {
                    String body = r.body().string();
                    // A non-2xx reply reaches onError as a plain IOException carrying the code and
                    // body, where xUtils3 gives an HttpException.
                    deliver(cb, body, r.isSuccessful() ? null : new IOException("HTTP " + r.code() + ": " + body));
                } catch (IOException e) {
                    onFailure(c, e);
                } finally {
                    r.close();
                }
            }
        });
        return new Callback.Cancelable() {
            public void cancel() {
                call.cancel();
            }
        };
    }

    private void deliver(final Callback.CommonCallback<String> cb, final String body, final Throwable ex) {
        main.post(new Runnable() {
            public void run() {
                try {
                    if (ex == null) {
                        cb.onSuccess(body);
                    } else if (ex instanceof Callback.CancelledException) {
                        cb.onCancelled((Callback.CancelledException) ex);
                    } else {
                        // The second argument is always false here. An exception thrown by
                        // onSuccess is not handed to onError as in xUtils3; it escapes once
                        // onFinished has run.
                        cb.onError(ex, false);
                    }
                } finally {
                    cb.onFinished();
                }
            }
        });
    }
}
