/*
 * Sends HTTP requests through the xUtils x.http() client and hands text replies back to callers.
 * get and post copy each map entry into the request, as query-string parameters for get and as
 * body parameters for post. They then pass a reply to XCallBack.onResponse and an error to onFail,
 * and get also shows the error text in a long Toast. postAdd posts one UploadKaoQinBean record
 * with fixed fields and a stored login token, and only logs the outcome. All three methods are
 * static, send asynchronously and share no state, so results come back only through the callbacks.
 */
package com.jalmetor.facekey.checkWork.utils;

import android.util.Log;
import android.widget.Toast;

import com.jalmetor.facekey.checkWork.bean.UploadKaoQinBean;

import java.util.Iterator;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NetHelperUtils {
   /**
    * onResponse only ever receives a non-null body. get and post report errors through onFail;
    * postAdd takes no callback.
    */
   public interface XCallBack {
        void onResponse(String response);

        /**
         * Receives ex.getMessage(), which is null for exceptions built without a message.
         */
        void onFail(String result);
    }


    //get方法实现
    public static void get(String urlHead, Map<String, String> paramsMap, final XCallBack callback) {
        //1.拼接参数
        RequestParams params = new RequestParams(urlHead);
        //2.判断是否为null
        if (paramsMap != null && !paramsMap.isEmpty()) {
            //3.添加map的body参数
            Iterator<Map.Entry<String, String>> iterator = paramsMap.entrySet().iterator();
            // A null or empty map skips this loop, so the request goes out with the bare URL.
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                // Map keys are unique, so each key appears at most once in the query string.
                params.addQueryStringParameter(entry.getKey(), entry.getValue());


            }
        }
        //4.请求数据
        x.http().get(params, new Callback.CommonCallback<String>() {
            String result = null;
            boolean hasError = false;

            @Override
            public void onSuccess(String result) {
                // A null body is dropped here, and neither onResponse nor onFail is called, so a
                // caller waiting on one of them hears nothing.
                if (result != null) {
                    this.result = result;
                    callback.onResponse(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                // Uses the application context from x.app(), so no Activity is needed; the same
                // text then goes to onFail.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                callback.onFail(ex.getMessage());
            }

            // A cancelled request reaches neither callback.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                    //成功获取数据
                }
            }
        });


    }


    //post方法实现
    public static void post(String urlHead, Map<String, String> paramsMap, final XCallBack callBack) {
//1.拼接参数
        RequestParams params = new RequestParams(urlHead);
//2.判断是否为null
        if (paramsMap != null && !paramsMap.isEmpty()) {
            //3.添加map的body参数
            Iterator<Map.Entry<String, String>> iterator = paramsMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                // Same loop as in get, but each entry goes into the POST body instead of the URL.
                params.addBodyParameter(entry.getKey(), entry.getValue());
            }
        }
//4.请求数据
        x.http().post(params, new Callback.CommonCallback<String>() {
            String result = null;
            boolean hasError = false;

            @Override
            public void onSuccess(String result) {
                // As in get, a null body reaches neither callback.
                if (result != null) {
                    this.result = result;
                    callBack.onResponse(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The error is logged and passed to onFail, so the caller learns of the failure.
                hasError = true;
                Log.e("NetHelper:", ex.toString());
                callBack.onFail(ex.getMessage());
            }

            // Cancellation again reaches neither callback.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                    //成功获取数据
                }
            }
        });
    }


    /**
     * The caller gets no result: success, error and cancel are only written to the log. record
     * must be non-null, because its getters run while the request is built.
     */
    public static void postAdd(final UploadKaoQinBean record) {
        final RequestParams params = new RequestParams(HWFaceCommonUtil.getAddCardNew());

        params.addBodyParameter("source", "1");
        params.addBodyParameter("time", "");
        params.addBodyParameter("gps", record.getGps());
        params.addBodyParameter("lat", record.getLat());
        params.addBodyParameter("lng", record.getLng());
        params.addBodyParameter("photo", record.getPhoto());
        // The token is read once, when the request is built.
        params.addBodyParameter("token", HWFaceCommonUtil.shareGet("HWFACE_LOGIN_TOKEN"));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
                Log.e("TAG", "上传考勤失败01: " + cex.toString());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("TAG", "上传考勤失败: " + ex.toString());
            }

            @Override
            public void onFinished() {
                // xUtils calls this after every outcome, so this line is logged for failures as
                // well.
                Log.e("TAG", "上传考勤结束: ");
            }

            @Override
            public void onSuccess(String result) {
                Log.e("TAG", "上传考勤成功: " + result);
            }

        });
    }

}
