/*
 * A MockWebServer plays the SOAP server and an Intercom plays the signalling server, and setUp
 * rebuilds both for each test. register drives registration through the Intercom until the VoIP
 * manager reports registered. tokenRequest takes the next SOAP upload, checks its path and
 * SOAPAction, and returns its body for the tests to match.
 */
package com.jalmetor.facekey.main.tianbo;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dalromex.pushkit.PermissionActivity;
import com.dalromex.pushkit.PushKit;
import com.jalmetor.facekey.Waits;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;
import com.jalmetor.facekey.meizupush.events.ThroughMessageEvent;
import com.zenridex.soap.SoapUtils;
import com.zenridex.ucsdk.UCDevice;
import com.zenridex.ucsdk.UCTaskManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    private final MockWebServer soap = new MockWebServer();
    private Application app;
    private Intercom line;

    /**
     * Wraps body in a SOAP Envelope/Body with the given HTTP status; a 500 with a Fault body
     * builds the error case.
     */
    private static MockResponse answer(int status, String body) {
        return new MockResponse().setResponseCode(status).setBody("<?xml version=\"1.0\"?><e:Envelope xmlns:e=\""
                + "http://schemas.xmlsoap.org/soap/envelope/\"><e:Body>" + body + "</e:Body></e:Envelope>");
    }

    private static final MockResponse OK = answer(200, "<n:setIOSTokenResponse xmlns:n=\"x\"><return>{\"code\":0}</return></n:setIOSTokenResponse>");

    @Before
    public void setUp() throws Exception {
        Waits.reset();
        app = RuntimeEnvironment.getApplication();
        soap.start();
        SoapUtils.init(soap.getPort(), false);
        // Built in every test, so the static SDK fields are cleared and a fresh port is written
        // into the settings.
        line = new Intercom();
    }

    @After
    public void tearDown() throws Exception {
        soap.shutdown();
    }

    /**
     * Expects REGISTER 8001 sip8001 from the settings the Intercom wrote, answers REGISTERED and
     * polls until registered. Tests whose upload follows registration enqueue OK before calling
     * this.
     */
    private void register() throws Exception {
        RegisterUtil.initVoIP(app);
        assertEquals("REGISTER 8001 sip8001", line.read());
        line.send("REGISTERED");
        Waits.until(() -> UCDevice.getVoipManager().isRegistered());
    }

    private String tokenRequest() throws Exception {
        // takeRequest returns null after ten seconds with no request, so getPath would then throw
        // NullPointerException.
        RecordedRequest r = soap.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/webservice/iosserver.php?wsdl", r.getPath());
        assertEquals("\"http://127.0.0.1/soap/TelpoS10/setIOSToken\"", r.getHeader("SOAPAction"));
        return r.getBody().readUtf8();
    }

    @Test
    public void registrationOkSendsVendorTokenToSoapServer() throws Exception {
        // The manufacturer is sent lowercased, as oppo in the pattern below shows.
        ShadowBuild.setManufacturer("OPPO");
        soap.enqueue(OK);
        register();
        String body = tokenRequest();
        // The JSON in m:data is escaped with &quot;. The token is any run of word characters, and
        // because . skips line breaks the body must sit on one line.
        assertTrue(body, body.matches(".*<m:setIOSToken xmlns:m=\"http://127.0.0.1/soap/TelpoS10/\"><m:data>\\{&quot;sipNum&quot;:"
                + "&quot;8001&quot;,&quot;token&quot;:&quot;\\w+&quot;,&quot;manufacturer&quot;:&quot;oppo&quot;}</m:data>.*"));
        // The report runs asynchronously, so this waits for PushKit to log a line ending in
        // reported: ok.
        Waits.until(() -> ShadowLog.getLogsForTag("PushKit").stream().anyMatch(l -> l.msg.endsWith("reported: ok")));
    }

    @Test
    public void soapCallsParseAnswersAndFaultsAndANewerTokenCancelsThePendingOne() throws Exception {
        soap.enqueue(answer(200, "<n:GetextenAuthResponse xmlns:n=\"x\"><return>{\"code\":0}</return></n:GetextenAuthResponse>"));
        assertEquals("{\"code\":0}", SoapUtils.getExtenAuth("127.0.0.1", "8001").getResponse().toString());
        RecordedRequest r = soap.takeRequest();
        assertEquals("/webservice/server.php?wsdl", r.getPath());
        assertTrue(r.getBody().readUtf8().contains("<m:GetextenAuth xmlns:m=\"http://127.0.0.1/soap/TelpoS10/\"><m:userNum>8001</m:userNum>"));

        soap.enqueue(answer(500, "<e:Fault><faultcode>e:Client</faultcode><faultstring>unknown extension</faultstring></e:Fault>"));
        try {
            SoapUtils.getExtenAuth("127.0.0.1", "9999").getResponse();
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("unknown extension"));
        }
        // Takes the fault request off the queue so that tokenRequest later sees the token upload.
        soap.takeRequest();

        soap.enqueue(OK);
        boolean[] done = new boolean[2];
        // error starts non-null, so the assertNull below proves the second callback ran and was
        // given null.
        Exception[] error = {new Exception()};
        // the shared worker is kept busy, so the first upload is still pending when the second comes
        CountDownLatch busy = new CountDownLatch(1);
        UCTaskManager.getInstance().startTask(() -> {
            try {
                // Capped at ten seconds, so the shared worker is freed even if countDown is never
                // reached.
                busy.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // Only one OK is queued, matching the single upload expected once t2 replaces t1.
        SoapUtils.pushToken("127.0.0.1", "8001", "t1", e -> done[0] = true);
        SoapUtils.pushToken("127.0.0.1", "8001", "t2", e -> {
            done[1] = true;
            error[0] = e;
        });
        busy.countDown();
        Waits.until(() -> done[1]);
        assertTrue(tokenRequest().contains("&quot;token&quot;:&quot;t2&quot;"));
        // Half a second for a late t1 callback to show before done[0] is checked.
        Waits.idle(500);
        assertNull(error[0]);
        assertFalse(done[0]);
    }

    @Test
    public void huaweiTokenIsReportedAndMessagesAreHandedOn() throws Exception {
        register();
        soap.enqueue(OK);
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.REGISTRATION").setPackage(app.getPackageName()).putExtra("token", "hw1"));
        Waits.idle(10);
        assertTrue(tokenRequest().contains("&quot;token&quot;:&quot;hw1&quot;"));

        // The payload is UTF-8 bytes. The receiver must send it on as PushKit.ACTION_MESSAGE with
        // a ThroughMessageEvent whose message is the decoded text.
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message", "call 8001".getBytes(StandardCharsets.UTF_8)));
        Waits.idle(10);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent handed = sent.get(sent.size() - 1);
        assertEquals(PushKit.ACTION_MESSAGE, handed.getAction());
        assertEquals("call 8001", ((ThroughMessageEvent) handed.getSerializableExtra("event")).message);
    }

    @Test
    public void xiaomiAsksForThePermissionThenRegisters() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        soap.enqueue(OK);
        register();
        // On Xiaomi, registration starts PermissionActivity with READ_PHONE_STATE in its
        // permissions extra.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        assertArrayEquals(permissions, intent.getStringArrayExtra("permissions"));
        // setup runs create, start and resume; with the permission not yet held, the screen
        // requests it.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // A grant for request code 1 finishes the screen and sends the upload with manufacturer
        // xiaomi.
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
        assertTrue(tokenRequest().contains("&quot;manufacturer&quot;:&quot;xiaomi&quot;"));

        // granted by the time the screen opens: it registers and closes without asking
        shadowOf(app).grantPermissions(permissions);
        // A second OK for the upload made when the screen opens with the permission already held.
        soap.enqueue(OK);
        assertTrue(Robolectric.buildActivity(PermissionActivity.class, intent).setup().get().isFinishing());
        assertTrue(tokenRequest().contains("&quot;manufacturer&quot;:&quot;xiaomi&quot;"));
    }

    @Test
    public void xinGeRegistersTheAccount() {
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_ACCOUNT", "alice");
        com.jalmetor.facekey.main.xinge.RegisterUtil.xinGeRegister(app);
        // The first TPush log must be the success line ending in a word-character token.
        assertTrue(ShadowLog.getLogsForTag("TPush").get(0).msg.matches("注册成功，设备token为：\\w+"));
        assertTrue(ShadowLog.getLogsForTag("XGPush").stream().anyMatch(l -> l.msg.equals("bindAccount alice")));
    }
}
