/*
 * Drives FaceDetectActivity under Robolectric against a MockWebServer that answers for every plain
 * HTTP host through the JVM's http.proxy properties. The activation request is refused, map image
 * requests get a small PNG, the card upload gets cardAnswer with cardStatus, and anything else
 * gets an empty JSON object. setUp stores the upload URL, token and login id in shared preferences
 * and sets the TCP port to -1; the TCP test later stores the port of a local socket server
 * instead. Each test starts the activity with an intent, then either feeds camera frames or skips
 * recognition through matched(). Results are read from the result and map fragments or from the
 * latest alert dialog.
 */
package com.jalmetor.facekey.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.jalmetor.facekey.R;
import com.jalmetor.facekey.Waits;
import com.jalmetor.facekey.checkWork.faceRec.HWFaceClient;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectActivityTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Per-test answer and status for the card upload, read by the dispatcher on each request.
     */
    private String cardAnswer = "{\"code\":0,\"result\":\"2024-05-06 08:59:00\"}";
    private int cardStatus = 200;
    private ActivityController<FaceDetectActivity> controller;
    private FaceDetectActivity activity;

    @Before
    public void setUp() throws Exception {
        Waits.reset();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                String line = r.getRequestLine();
                // Requests sent through the proxy carry the absolute URL in their request line, so
                // these hosts are matched there.
                if (line.contains(" http://203.0.113.10:8888/")) {
                    return new MockResponse().setResponseCode(403).setBody("{\"code\":-1,\"message\":\"licence refused\"}");
                }
                if (line.contains(" http://api.tianditu.gov.cn/staticimage?")) {
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
                    return new MockResponse().setBody(new Buffer().write(png.toByteArray()));
                }
                // The card upload goes to this server directly through ATTEND_URL, so its path
                // alone is checked.
                boolean card = r.getPath().equals("/manage/m/addCardNew.do");
                return new MockResponse().setResponseCode(card ? cardStatus : 200).setBody(card ? cardAnswer : "{}");
            }
        });
        server.start();
        // Plain HTTP requests to any host are sent to the mock server; tearDown clears both
        // properties so later tests connect directly.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        HWFaceCommonUtil.sharePut("ATTEND_URL", server.url("/manage/").toString());
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_TOKEN", "tk1");
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_ID", "1001");
        HWFaceCommonUtil.sharePut("HWFACE_TCP_LOGIN_PORT", -1);
        // mapPic is static, so a picture left by an earlier test is cleared.
        FaceDetectActivity.mapPic = null;
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    private void start(int code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceDetectActivity.class)
                .putExtra("code", code).putExtra("address", "北京市东城区").putExtra("lng", "116.39").putExtra("lat", "39.9");
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(FaceDetectActivity.class, intent).setup();
        activity = controller.get();
    }

    private static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog exists or the latest one is no longer showing.
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }

    /** The match happened behind the licence: the frame's photo is there, the handler gets MSG_FEATURE_READY. */
    private void matched() {
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpg);
        // The photo is kept as Base64 JPEG text, and the uploads send it as photo or capturejpg.
        activity.mPhoto = android.util.Base64.encodeToString(jpg.toByteArray(), android.util.Base64.DEFAULT);
        activity.handler.sendEmptyMessage(6);
    }

    @Test
    public void refusedLicenceEndsInLocateFailure() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        // Registers camera 0 with orientation 90, so the activity has a camera to open.
        ShadowCamera.addCameraInfo(0, info);
        start(0);
        // No key: the activation server is asked and refuses; no key is stored.
        RecordedRequest activate = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("POST http://203.0.113.10:8888/activate HTTP/1.1", activate.getRequestLine());
        ShadowSurfaceView.FakeSurfaceHolder camHolder = shadowOf(activity.cameraView).getFakeSurfaceHolder();
        // Robolectric's holders give no canvas: the overlay draws on a bitmap instead.
        Canvas overlay = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        // Every method of this holder returns null except lockCanvas, which returns the bitmap
        // canvas.
        activity.mSurfaceHolderRect = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (p, m, a) -> m.getName().equals("lockCanvas") ? overlay : null);
        // The test fires surfaceCreated itself; this opens the camera and starts the preview
        // checked next.
        for (SurfaceHolder.Callback c : camHolder.getCallbacks()) {
            c.surfaceCreated(camHolder);
        }
        ShadowCamera cam = shadowOf(activity.mCamera);
        assertTrue(cam.isPreviewing());
        assertNotNull(activity.cameraRing.getAnimation());
        // An all-zero NV21 frame at 640x480 is 640 * 480 * 1.5 = 460800 bytes.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        cam.invokePreviewCallback(frame);
        Waits.until(() -> activity.mStart);
        Thread.sleep(1100);
        assertEquals("", activity.readyTips.getText().toString());
        // Together with the first, 20 frames pass without a dialog; the 21st frame brings the
        // failure dialog.
        for (int i = 0; i < 19; i++) {
            cam.invokePreviewCallback(frame);
        }
        Waits.idle(10);
        assertNull(dialogMessage());
        cam.invokePreviewCallback(frame);
        Waits.until(() -> dialogMessage() != null);
        assertEquals("抱歉,考勤失败\n(原因：人脸定位失败)", dialogMessage());
        assertNull(activity.cameraRing.getAnimation());
        // The refused activation left no key code stored.
        assertNull(HWFaceClient.bpKeyCode);
        assertEquals(-1, HWFaceClient.GetKeyCode(0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's positive button finishes the activity.
        Waits.until(activity::isFinishing);
    }

    @Test
    public void httpUploadShowsResultAndMap() throws Exception {
        start(0);
        matched();
        Waits.until(() -> activity.detectResultFragment != null && activity.detectResultFragment.isVisible()
                && FaceDetectActivity.mapPic != null);
        RecordedRequest card;
        // Other requests, such as the map image, are skipped until the card upload arrives.
        do {
            card = server.takeRequest(5, TimeUnit.SECONDS);
        } while (!card.getPath().equals("/manage/m/addCardNew.do"));
        String form = card.getBody().readUtf8();
        assertTrue(form, form.contains("token=tk1") && form.contains("source=1") && form.contains("lat=39.9")
                && form.contains("lng=116.39") && form.matches(".*photo=[^&]+.*"));
        View result = activity.detectResultFragment.getView();
        assertTrue(((ImageView) result.findViewById(R.id.image_view)).getDrawable() != null);
        assertEquals(activity.time, ((TextView) result.findViewById(R.id.date)).getText().toString());
        assertEquals("北京市东城区", ((TextView) result.findViewById(R.id.tv_content)).getText().toString());
        // The map: the Tianditu picture; a click on it goes back to the result.
        result.findViewById(R.id.map_button).performClick();
        Waits.until(() -> activity.mapFragment != null && activity.mapFragment.isVisible());
        ImageView map = activity.findViewById(R.id.map);
        // The map view shows the same bitmap object that was fetched.
        assertEquals(FaceDetectActivity.mapPic, ((android.graphics.drawable.BitmapDrawable) map.getDrawable()).getBitmap());
        map.performClick();
        Waits.until(() -> activity.detectResultFragment.isVisible() && activity.mapFragment.isHidden());
        // No picture (cleared by another screen): loc_error.
        FaceDetectActivity.mapPic = null;
        // Going through pause, stop, start and resume reads mapPic again; with none, the view
        // shows the loc_error image.
        controller.pause().stop().start().resume();
        assertEquals(R.mipmap.loc_error, shadowOf(map.getDrawable()).getCreatedFromResId());
        // Recreated: the restored result is taken up again, not added a second time.
        activity = controller.recreate().get();
        // After recreation, showing the result must reuse the restored fragment, so exactly one
        // fragment is visible.
        activity.showDetectResultFragment();
        Waits.idle(10);
        assertEquals(1, MyTabTest.visible(activity));
    }

    @Test
    public void httpUploadRefused() {
        // The HTTP status stays 200, but the code -1 in the body is a refusal.
        cardAnswer = "{\"code\":-1,\"message\":\"无此员工\"}";
        start(0);
        matched();
        Waits.until(() -> dialogMessage() != null);
        assertEquals("抱歉,考勤失败\n(原因：上传考勤信息失败)", dialogMessage());
        assertNull(activity.detectResultFragment);
    }

    @Test
    public void httpUploadServerErrorShowsFailure() {
        cardStatus = 500;
        start(0);
        matched();
        Waits.until(() -> dialogMessage() != null);
        assertEquals("抱歉,考勤失败\n(原因：上传考勤信息失败)", dialogMessage());
    }

    @Test
    public void tcpUploadSuccessAndFailure() throws Exception {
        BlockingQueue<String> lines = new ArrayBlockingQueue<>(2);
        // Port 0 picks a free port on loopback, with a backlog of 5.
        try (ServerSocket ss = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress())) {
            Thread t = new Thread(() -> {
                // One answer per connection: first success, then code 1. Each line is read,
                // answered and held 200 ms before the socket closes.
                for (String answer : new String[]{"{\"code\":0,\"result\":\"t\"}", "{\"code\":1}"}) {
                    try (Socket s = ss.accept()) {
                        lines.add(new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine());
                        OutputStream out = s.getOutputStream();
                        out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
                        out.flush();
                        Thread.sleep(200);
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            t.start();
            HWFaceCommonUtil.sharePut("HWFACE_LOGIN_IP", "127.0.0.1");
            // A real port replaces the -1 from setUp, so the upload goes over TCP.
            HWFaceCommonUtil.sharePut("HWFACE_TCP_LOGIN_PORT", ss.getLocalPort());
            start(0);
            matched();
            Waits.until(() -> activity.detectResultFragment != null && activity.detectResultFragment.isVisible());
            JSONObject record = new JSONObject(lines.poll(5, TimeUnit.SECONDS));
            assertEquals("1001", record.getString("id"));
            assertEquals("北京市东城区", record.getString("gps"));
            assertEquals("39.9", record.getString("lat"));
            assertEquals("116.39", record.getString("lng"));
            assertEquals("1", record.getString("recogSource"));
            assertEquals(activity.mPhoto, record.getString("capturejpg"));
            // The first activity is destroyed before the second one starts.
            controller.destroy();
            // The server answers code 1: the failure dialog.
            start(0);
            matched();
            Waits.until(() -> dialogMessage() != null);
            assertEquals("抱歉,考勤失败\n(原因：上传考勤信息失败)", dialogMessage());
            t.join(5000);
        }
        // Nobody listens on the port: failure too.
        ShadowAlertDialog.reset();
        start(0);
        matched();
        Waits.until(() -> dialogMessage() != null);
        assertEquals("抱歉,考勤失败\n(原因：上传考勤信息失败)", dialogMessage());
    }

    @Test
    public void outsideTheAreaShowsDeny() {
        start(1);
        // Code 1 opens no camera and shows the deny fragment at once.
        assertNull(activity.mCamera);
        assertTrue(activity.detectDenyFragment.isVisible());
        activity.detectDenyFragment.getView().findViewById(R.id.iv_back_icon).performClick();
        assertTrue(activity.isFinishing());
    }
}
