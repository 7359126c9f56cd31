/*
 * Drives face enrolment in HWFaceRegisterActivity against a MockWebServer that answers both the
 * attendance URL under /manage/ and the cloud paths at its root. Answers are queued before
 * requests go out and are used in order: setFeature, cloud login, uploadPhoto. The checks cover
 * request paths and bodies, the session cookie, the activity result and the toast left by
 * whichever step fails.
 */
package com.jalmetor.facekey.checkWork;

import android.app.Activity;
import android.hardware.Camera;
import android.widget.ProgressBar;

import com.jalmetor.facekey.R;
import com.jalmetor.facekey.Waits;
import com.jalmetor.facekey.checkWork.faceRec.HWFaceClient;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;

import okhttp3.mockwebserver.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HWFaceRegisterActivityTest {
    /**
     * Prefix of the failure toast; the failing step's reason follows the newline.
     */
    private static final String FAIL = "模板录入失败，请重新采集模板！\n原因：";
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        Waits.reset();
        server.start();
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_IP", "127.0.0.1");
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_PORT", "" + server.getPort());
        HWFaceCommonUtil.sharePut("ATTEND_URL", "http://127.0.0.1:" + server.getPort() + "/manage/");
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_TOKEN", "tk");
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_ID", "1001");
        // Camera 0 keeps its default info, which is back-facing, and camera 1 is marked
        // front-facing.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void answer(String... bodies) {
        // Each answer also sets the CLOUDSESSION cookie, so the photo upload can be checked for
        // sending it back.
        for (String body : bodies) server.enqueue(new MockResponse().setBody(body).addHeader("Set-Cookie", "CLOUDSESSION=s1; Path=/"));
    }

    @Test
    public void withoutTheFaceLicenceEnrolmentEndsInTheFailureMessage() {
        // Full setup without the licence fails straight away, so the toast, the finishing state
        // and the cancelled result can be asserted without waiting.
        HWFaceRegisterActivity activity = Robolectric.setupActivity(HWFaceRegisterActivity.class);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(FAIL));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** Starts behind the licence: the view has its five templates and the photo. */
    private HWFaceRegisterActivity enrolled() throws Exception {
        // Bytes 01 02 03 FB encode to AQID+w==, and the + shows up unescaped in the form body
        // checked below.
        HWFaceClient.featureFile = new byte[]{1, 2, 3, (byte) 0xfb};
        new File(HWFaceCommonUtil.sdkDataFile, "succ").mkdirs();
        // The four ASCII bytes of "jpeg" encode to anBlZw==, which is expected in both the
        // setFeature form and the upload JSON.
        try (FileOutputStream out = new FileOutputStream(HWFaceCommonUtil.sdkDataFile + "/succ/orignalfeaturePhoto.jpg")) {
            out.write("jpeg".getBytes());
        }
        HWFaceRegisterActivity activity = Robolectric.buildActivity(HWFaceRegisterActivity.class).create().get();
        activity.registerCallback(1, 5, "");
        return activity;
    }

    @Test
    public void templateGoesToTheServerThenCloudLoginAndPhoto() throws Exception {
        answer("{\"code\":0}", "{\"code\":0}", "{\"code\":0}");
        HWFaceRegisterActivity activity = enrolled();
        activity.registerCallback(0, 3, "");
        assertEquals(3, ((ProgressBar) activity.findViewById(R.id.progressBar1)).getProgress());
        // Runs the main looper until all three queued answers are used. takeRequest then returns
        // the requests in the order they arrived.
        Waits.until(() -> server.getRequestCount() == 3);
        RecordedRequest set = server.takeRequest(), login = server.takeRequest(), upload = server.takeRequest();
        assertEquals("/manage/m/setFeature.do", set.getPath());
        assertEquals("feature=AQID+w==&photo=anBlZw==&token=tk", set.getBody().readUtf8());
        assertEquals("/cloud/login", login.getPath());
        assertEquals("1001", new JSONObject(login.getBody().readUtf8()).getJSONObject("user").getString("loginId"));
        assertEquals("/cloud/uploadPhoto", upload.getPath());
        assertEquals("CLOUDSESSION=s1", upload.getHeader("Cookie"));
        assertEquals("anBlZw==", new JSONObject(upload.getBody().readUtf8()).getJSONObject("faceImg").getString("img"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(HWFaceCommonUtil.sdkDataFile + "/succ/orignalfeaturePhoto.jpg", shadowOf(activity).getResultIntent().getStringExtra("succPhotoPath"));
        Waits.idle(100);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachStepReportsItsFailure() throws Exception {
        // A 500 on the first request fails the attendance step, so no further answers are needed.
        server.enqueue(new MockResponse().setResponseCode(500));
        HWFaceRegisterActivity activity = enrolled();
        Waits.until(activity::isFinishing);
        assertEquals(FAIL + "上传模板到考勤服务器失败", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Each later round uses a fresh enrolled activity and queues answers up to the step that
        // must fail: -1 from cloud login, then -6 from the photo upload.
        answer("{\"code\":0}", "{\"code\":-1}");
        enrolled();
        Waits.until(() -> "登录云识别服务器失败".equals(ShadowToast.getTextOfLatestToast()));
        answer("{\"code\":0}", "{\"code\":0}", "{\"code\":-6}");
        enrolled();
        Waits.until(() -> "上传照片到云识别服务器失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
