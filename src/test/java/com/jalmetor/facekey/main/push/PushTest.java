/*
 * Checks that push handling waits for the app's deferred start-up. Before WorkApplication.startUp,
 * a welcome start records no opened message and sends nothing. After it, a welcome start from a
 * notification records the message and registers the JPush id with the server. The stored address
 * points at a MockWebServer holding queued success answers, and the login state, token and
 * first-use flags are seeded the way WelcomeActivityTest's returning user does.
 */
package com.jalmetor.facekey.main.push;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.jalmetor.facekey.Waits;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;
import com.jalmetor.facekey.main.WelcomeActivity;
import com.jalmetor.facekey.main.WorkApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void reset() {
        Waits.reset();
    }

    @Test
    public void registersIdAfterInitAndReportsOpenedNotification() throws Exception {
        MockWebServer server = new MockWebServer();
        // Queued answers are handed out in order, one per request.
        for (int i = 0; i < 5; i++) server.enqueue(new MockResponse().setBody("{\"success\":true,\"code\":0}"));
        server.start();
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_IP", "127.0.0.1");
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_PORT", "" + server.getPort());
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_TOKEN", "tk");
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_STATE", 3);
        HWFaceCommonUtil.sharePut("first_use", false);
        WorkApplication.isFirstUse = false;
        Application app = RuntimeEnvironment.getApplication();

        // an ordinary start before JPush is initialised: nothing parsed, nothing sent
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Waits.idle(500);
        // Waiting 300 ms with no request arriving shows nothing was sent before start-up.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
        assertNull(app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("opened", null));

        // the deferred init starts JPush; a start from a notification reports it and registers the id
        WorkApplication.getInstance().startUp();
        // The registration id stays empty until JPush has started.
        Waits.until(() -> !JPushInterface.getRegistrationID(app).isEmpty());
        // JMessageExtra carries the notification payload. The opened record keeps msg_id and
        // rom_type joined by a comma, so m7 and 2 give "m7,2".
        Intent open = new Intent(app, WelcomeActivity.class).putExtra("JMessageExtra",
                "{\"msg_id\":\"m7\",\"rom_type\":2,\"n_title\":\"t\",\"n_content\":\"c\",\"n_extras\":{}}");
        Robolectric.buildActivity(WelcomeActivity.class, open).setup();
        assertEquals("m7,2", app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("opened", null));
        // Waits up to five seconds for the registration POST, a form with the token, the device
        // type and the current id.
        RecordedRequest r = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/manage/m/registerJiguang.do", r.getPath());
        assertEquals("token=tk&deviceType=android&registrationId=" + JPushInterface.getRegistrationID(app),
                r.getBody().readUtf8());
        server.shutdown();
    }
}
