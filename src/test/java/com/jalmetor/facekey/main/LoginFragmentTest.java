/*
 * Tests the login fragment inside WelcomeActivity. Setup marks the app as not first used and sets
 * login state 3, so the login screen comes up. login() fills both fields, clicks the button and
 * waits for a toast, because every outcome here is reported as a toast. The tests check the input
 * checks in order: protocol box, then server address, then empty fields. They also check a refusal
 * message from the server, an unreachable server, and what a good login stores.
 */
package com.jalmetor.facekey.main;

import android.widget.CheckBox;
import android.widget.TextView;

import com.jalmetor.facekey.R;
import com.jalmetor.facekey.Waits;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    private final MockWebServer server = new MockWebServer();
    private WelcomeActivity activity;

    @Before
    public void showLogin() throws Exception {
        Waits.reset();
        server.start();
        // The static flag and the stored preference are both set to not first use.
        WorkApplication.isFirstUse = false;
        HWFaceCommonUtil.sharePut("first_use", false);
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_STATE", 3);
        activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Waits.idle(10);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private void login(String user, String password) {
        ((TextView) activity.findViewById(R.id.username_edit_text)).setText(user);
        ((TextView) activity.findViewById(R.id.password_edit_text)).setText(password);
        // Clearing old toasts lets the wait below see only the toast of this click.
        ShadowToast.reset();
        Waits.idle(10);
        activity.findViewById(R.id.login_button).performClick();
        Waits.until(() -> ShadowToast.getLatestToast() != null);
        Waits.idle(10);
    }

    private void useServer() {
        // The port is stored as a string.
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_IP", server.getHostName());
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_PORT", server.getPort() + "");
    }

    @Test
    public void refusesIncompleteInput() {
        // The protocol box is still unchecked, so its tip comes first.
        login("alice", "alice123");
        assertEquals(activity.getString(R.string.tip_login_protocol_check), ShadowToast.getTextOfLatestToast());
        ((CheckBox) activity.findViewById(R.id.cb_protocol)).setChecked(true);
        // With no IP or port stored, the address tip shows and the web settings fragment opens.
        login("alice", "alice123");
        assertEquals("请输入IP地址和端口", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.webSettingsFragment.isVisible());
        useServer();
        // Once a server is set, an empty password gives the empty-field message.
        login("alice", "");
        assertEquals(activity.getString(R.string.login_params_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTheServersRefusalAndAnUnreachableServer() throws Exception {
        ((CheckBox) activity.findViewById(R.id.cb_protocol)).setChecked(true);
        useServer();
        // One queued answer: success false, with a message shown as the toast.
        server.enqueue(new MockResponse().setBody("{\"success\":false,\"message\":\"用户名或密码错误\"}"));
        login("alice", "wrong");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // After shutdown, the next login can't connect.
        server.shutdown();
        login("alice", "alice123");
        assertEquals(activity.getString(R.string.err_connect_server), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goodLoginStoresTheUserAndOpensTheMainScreen() throws Exception {
        ((CheckBox) activity.findViewById(R.id.cb_protocol)).setChecked(true);
        useServer();
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"result\":{\"id\":7,\"userName\":\"alice\","
                + "\"employId\":\"E001\",\"name\":\"张三\",\"token\":\"tk1\",\"branchName\":\"研发部\",\"leader\":true,"
                + "\"recordTcpPort\":0,\"moduleType\":0,\"appBackground\":\"bg.png\",\"appBackgroundWord\":\"公司\"}}"));
        login("alice", "alice123");
        RecordedRequest request = server.takeRequest();
        assertEquals("/manage/m/login.do", request.getPath());
        // The form sends the user name as userName and the password as pwd.
        assertEquals("userName=alice&pwd=alice123", request.getBody().readUtf8());
        assertEquals(activity.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        // A good login moves the stored state from 3 to 2.
        assertEquals(2, HWFaceCommonUtil.shareGetInt("HWFACE_LOGIN_STATE"));
        assertEquals("tk1", HWFaceCommonUtil.shareGet("HWFACE_LOGIN_TOKEN"));
        // The stored login id is employId, not the numeric id.
        assertEquals("E001", HWFaceCommonUtil.shareGet("HWFACE_LOGIN_ID"));
        // recordTcpPort 0 is stored as -1, so later uploads use HTTP.
        assertEquals(-1, HWFaceCommonUtil.shareGetInt("HWFACE_TCP_LOGIN_PORT"));
        // ATTEND_URL is built from the stored IP and port plus /manage/.
        assertEquals("http://" + server.getHostName() + ":" + server.getPort() + "/manage/", HWFaceCommonUtil.shareGet("ATTEND_URL"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
