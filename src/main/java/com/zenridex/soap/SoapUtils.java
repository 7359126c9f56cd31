/*
 * Builds SOAP 1.1 calls to a ksoap2 web service and reports push tokens to it. A host string given
 * as "host" or "host:port" becomes a namespace and a WSDL URL, with the default port and scheme
 * set by init(). request() runs a call synchronously on the caller's thread. pushToken() queues
 * the call on the UCTaskManager thread and keeps only the newest report's listener live,
 * delivering its result on the UI thread.
 */
package com.zenridex.soap;

import android.os.Build;
import android.util.Log;
import android.util.Pair;

import com.zenridex.ucsdk.Cancelable;
import com.zenridex.ucsdk.UCDevice;
import com.zenridex.ucsdk.UCTaskManager;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalHashtable;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.linphone.UIThreadDispatcher;

public class SoapUtils {

    private static int port = 8008;
    private static boolean secure = true;
    private static Cancelable pushTask;

    static {
        // Runs once when the class is first initialized, before any of these methods.
        SoapSetup.init();
    }

    public static String getDefaultWSDL(String server){
        return getWSDL(server, "/webservice/server.php?wsdl");
    }

    public static SoapSerializationEnvelope getExtenAuth(String server, String account) {
        String NAMESPACE       = getNameSpace(server);
        String url             = getDefaultWSDL(server);
        String methodName_auth = "GetextenAuth";
        SoapObject soapObject = new SoapObject(NAMESPACE, methodName_auth);
        soapObject.addProperty("userNum", account);
        return request(NAMESPACE, url, methodName_auth, soapObject);
    }

    public static String getNameSpace(String server) {
        int colon = server.indexOf(":");
        if (colon > 0) {
            server = server.substring(0, colon);
        }
        return "http://" + server + "/soap/TelpoS10/";
    }

    public static String getWSDL(String server, String page) {
        if (!server.contains(":")){
            server += ":" + port;
        }
        return (secure ? "https://" : "http://") + server + page;
    }

    public static SoapSerializationEnvelope request(String NAMESPACE,
            String URL, String METHOD_NAME, SoapObject soapObject) {

        SoapSerializationEnvelope envelope =
                new SoapSerializationEnvelope(SoapEnvelope.VER11); // API版本
        envelope.dotNet = true;
        envelope.setOutputSoapObject(soapObject); // SoapObject对象设为websoap请求消息

        HttpTransportSE transport = new HttpTransportSE(URL, TIMEOUT);//超时时间

        new MarshalHashtable().register(envelope);//添加序列化
        // Any exception from the call, including a timeout after TIMEOUT ms, is dropped and the
        // envelope is returned anyway. Callers can tell the outcome only from the envelope's
        // response.
        try {
            transport.call(NAMESPACE + METHOD_NAME, envelope);//调用
        } catch (Exception e) {
        }
        return envelope;
    }

    /**
     * Changes the port and scheme for URLs built later. getNameSpace() uses neither.
     */
    public static void init(int port, boolean secure) {
        SoapUtils.port = port;
        SoapUtils.secure = secure;
    }

    private static final int TIMEOUT = 10000;
    //report push token to server
    public static synchronized void pushToken(String server, String sipNum, String token, UCDevice.OnCompleteListener l) {
        // Cancelling drops the earlier task from the queue only if it has not started. If it is
        // already running, its cancelled flag keeps its listener from being called.
        if (pushTask != null) {
            pushTask.cancel();
        }
        // The instance initializer queues sendToken on the shared task thread while pushToken
        // still holds the class lock. Because sendToken's cleanup takes the same lock, it cannot
        // run before pushTask is assigned.
        pushTask = new SoapTask(server, "/webservice/iosserver.php?wsdl") {
            private boolean cancelled;
            private int taskId;
            private void onComplete(UCDevice.OnCompleteListener l, Exception e) {
                if (!cancelled) {
                    l.onCompleted(e);
                }
            }
            private void sendToken(String sipNum, String token, UCDevice.OnCompleteListener l) {
                Exception e = null;
                // The manufacturer is sent lower-cased, so "ABC" becomes "abc".
                String data = String.format("{\"sipNum\":\"%s\",\"token\":\"%s\",\"manufacturer\":\"%s\"}", sipNum, token, Build.MANUFACTURER.toLowerCase());
                try {
                    Log.d("pushToken", "data: " + data);
                    Log.d("pushToken", "response: " + call("setIOSToken", new Pair<String, Object>("data", data)).getResponse().toString());
                } catch (Exception e_) {
                    e = e_;
                    e.printStackTrace();
                }
                synchronized (SoapUtils.class) {
                    // Clears pushTask only if no newer report has replaced this one.
                    if (pushTask == this) {
                        pushTask = null;
                    }
                    if (!cancelled && l != null) {
                        Exception finalE = e;
                        // The listener runs on the UI thread. onComplete checks cancelled again
                        // because cancel() may run between dispatch and delivery.
                        UIThreadDispatcher.Dispatch(() -> onComplete(l, finalE));
                    }
                }
            }
            {
                taskId = UCTaskManager.getInstance().startTask(() -> sendToken(sipNum, token, l));
            }
            @Override
            public void cancel() {
                cancelled = true;
                // Has an effect only while the task is still queued; a running task is not
                // interrupted.
                UCTaskManager.getInstance().removeTask(taskId);
                super.cancel();
            }
        };
    }
}
