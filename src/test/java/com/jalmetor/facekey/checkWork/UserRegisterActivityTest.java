/*
 * Covers UserRegisterActivity's masked-photo capture and upload, the attendance upload helper and
 * the photo popup, with a MockWebServer behind the saved attendance URL. setUp resets static
 * state, mounts external storage, removes saved feature files and fully sets up the activity with
 * a JPEG as its faceStandard extra. Each server answer is queued before the click or call that
 * sends its request.
 */
package com.jalmetor.facekey.checkWork;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.widget.*;

import com.jalmetor.facekey.R;
import com.jalmetor.facekey.Waits;
import com.jalmetor.facekey.checkWork.bean.UploadKaoQinBean;
import com.jalmetor.facekey.checkWork.faceRec.HWFaceClient;
import com.jalmetor.facekey.checkWork.register.UserRegisterActivity;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;
import com.jalmetor.facekey.checkWork.utils.NetHelperUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.util.Map;

import okhttp3.mockwebserver.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserRegisterActivityTest {
    private final MockWebServer server = new MockWebServer();
    private UserRegisterActivity activity;

    @Before
    public void setUp() throws Exception {
        Waits.reset();
        server.start();
        HWFaceCommonUtil.sharePut("ATTEND_URL", "http://127.0.0.1:" + server.getPort() + "/manage/");
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_TOKEN", "tk");
        // Each test has its own storage directory: the path and FileProvider's root cache follow it.
        HWFaceCommonUtil.sdkDataFile = Environment.getExternalStorageDirectory() + "/facekey/sdk";
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both feature files are removed so that each test starts with none saved.
        new File(HWFaceClient.innerDataFile).mkdirs();
        new File(HWFaceClient.innerDataFile, "hwFeature.dat").delete();
        new File(HWFaceClient.innerDataFile, "hwFeatureMask.dat").delete();
        // A 40x60 JPEG, Base64-encoded with DEFAULT flags, becomes the faceStandard extra.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserRegisterActivity.class)
                .putExtra("faceStandard", Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT));
        activity = Robolectric.buildActivity(UserRegisterActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Queues the answer first, then runs the looper for 100 ms of its clock and presses commit,
     * whose request takes that answer.
     */
    private void commit(String answer) {
        server.enqueue(new MockResponse().setBody(answer));
        Waits.idle(100);
        activity.findViewById(R.id.commit_button).performClick();
    }

    @Test
    public void maskPhotoIsTakenUploadedAndTheSlotsFollowTheFeatureFiles() throws Exception {
        // At start the plain slot is disabled and the first picture already has a drawable.
        assertFalse(activity.findViewById(R.id.rlt_no_mask).isEnabled());
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_pic01)).getDrawable());
        activity.findViewById(R.id.rlt_with_mask).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the 72x128 JPEG the camera would save, under sdkDataFile/image and named by the
        // Uri's last segment, then returns RESULT_OK with no data.
        try (FileOutputStream out = new FileOutputStream(HWFaceCommonUtil.sdkDataFile + "/image/" + uri.getLastPathSegment())) {
            Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_pic02)).getDrawable());

        // Code -1 counts as failure, and the toast does not show the server's message.
        commit("{\"code\":-1,\"message\":\"照片为空\"}");
        Waits.until(() -> "上传失败，请重新上传".equals(ShadowToast.getTextOfLatestToast()));
        RecordedRequest upload = server.takeRequest();
        assertEquals("/manage/m/uploadMaskPic.do", upload.getPath());
        String body = upload.getBody().readUtf8();
        // JPEG data starts with FF D8 FF, which is /9j/ in Base64 and becomes %2F9j%2F once
        // form-encoded.
        assertTrue(body, body.contains("pic=%2F9j%2F") && body.contains("token=tk") && body.contains("picType=1"));

        // Behind the face licence no feature is made; feature files saved before close the slots.
        new File(HWFaceClient.innerDataFile, "hwFeature.dat").createNewFile();
        new File(HWFaceClient.innerDataFile, "hwFeatureMask.dat").createNewFile();
        // Code 0 gives the success toast, after which a later toast becomes the latest. With the
        // feature files present, the masked slot ends up disabled.
        commit("{\"code\":0}");
        Waits.until(() -> !activity.findViewById(R.id.commit_button).isEnabled());
        assertTrue(ShadowToast.showedToast("上传成功"));
        assertEquals("人脸定位失败", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.rlt_with_mask).isEnabled());
    }

    @Test
    public void serverErrorOnUploadIsReported() {
        // Sets the masked bitmap by reflection instead of going through the camera, so commit has
        // a photo to send.
        ReflectionHelpers.setField(activity, "withMaskBmp", Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));
        // A 500 status must give the same toast as the code -1 answer.
        server.enqueue(new MockResponse().setResponseCode(500));
        Waits.idle(100);
        activity.findViewById(R.id.commit_button).performClick();
        Waits.until(() -> "上传失败，请重新上传".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failedAttendanceUploadLogsWhy() {
        server.enqueue(new MockResponse().setResponseCode(500));
        UploadKaoQinBean record = new UploadKaoQinBean();
        // Only these four fields are set, each to "1"; the rest keep their defaults.
        for (String field : new String[]{"gps", "lat", "lng", "photo"}) {
            ReflectionHelpers.setField(record, field, "1");
        }
        NetHelperUtils.postAdd(record);
        // Waits for the end-of-upload line in the TAG log, then looks for a failure line that
        // carries the 500 status.
        Waits.until(() -> ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.startsWith("上传考勤结束")));
        assertTrue(ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.startsWith("上传考勤失败: ") && l.msg.contains("500")));
    }

    @Test
    public void popupItemsTakeAPhotoOrCancel() {
        // Each pass opens the popup through its private method and taps one item. Both items close
        // it, but only one starts the camera, so exactly one capture intent is queued.
        for (int item : new int[]{R.id.pop_financial, R.id.pop_computer}) {
            ReflectionHelpers.callInstanceMethod(activity, "showPopupWindow");
            PopupWindow popup = ReflectionHelpers.getField(activity, "mPopWindow");
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(item).performClick();
            assertFalse(popup.isShowing());
        }
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
