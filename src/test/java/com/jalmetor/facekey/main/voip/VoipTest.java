/*
 * Runs the intercom against a signalling server that the test plays on a loopback socket. start
 * writes the SIP settings, lets WorkApplication's startup connect and register, builds the
 * VoIPService that startup asked for, and waits for init to finish. read polls until a line is
 * ready. tearDown unregisters and closes the socket, the server and the service, so each test must
 * call start first.
 */
package com.jalmetor.facekey.main.voip;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.hanvon.sdk.voip.utils.HanvonVoipManager;
import com.jalmetor.facekey.R;
import com.jalmetor.facekey.Waits;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;
import com.jalmetor.facekey.main.MainActivity;
import com.jalmetor.facekey.main.WorkApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.call.CallManager;
import org.linphone.core.Call;
import org.linphone.core.MediaDirection;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Intercom: registration at start (line protocol on a loopback socket), incoming calls, logout. */
@RunWith(RobolectricTestRunner.class)
public class VoipTest {

    @Before
    public void reset() {
        Waits.reset();
    }
    private final Application app = RuntimeEnvironment.getApplication();
    private ServerSocket ss;
    private Socket line;
    private BufferedReader in;
    private PrintWriter out;
    /**
     * Kept so that tearDown can destroy the service built in start.
     */
    private ServiceController<VoIPService> service;

    /** The app's deferred init registers the stored number; the system starts the service it asks for. */
    private void start(String password) throws Exception {
        // Resets the static call state left by an earlier test.
        VoIPService.currentState = Call.State.End;
        ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // accept below throws after ten seconds if startup never connects.
        ss.setSoTimeout(10000);
        HWFaceCommonUtil.sharePut("HWFACE_ZENRIDEX_NUMBER", "8001");
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_CLOUD_TALK_PASSWORD", password);
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_CLOUD_TALK_SERVER", "127.0.0.1");
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_CLOUD_TALK_PORT", "" + ss.getLocalPort());
        // startUp reads the settings written above, so they must be written first.
        WorkApplication.getInstance().startUp();
        line = ss.accept();
        in = new BufferedReader(new InputStreamReader(line.getInputStream(), StandardCharsets.UTF_8));
        out = new PrintWriter(line.getOutputStream(), true);
        Intent[] started = new Intent[1];
        // The array lets the lambda pass out the polled intent. Robolectric only records
        // startService, so the service is then built and started by hand.
        Waits.until(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        service = Robolectric.buildService(VoIPService.class, started[0]).create().startCommand(0, 1);
        Waits.until(() -> WorkApplication.getInstance().initFinished);
    }

    private String read() throws Exception {
        // Polls through Waits.until rather than blocking in readLine. An exception counts as
        // ready, so the readLine after it surfaces the failure.
        Waits.until(() -> {
            try {
                return in.ready();
            } catch (Exception e) {
                return true;
            }
        });
        return in.readLine();
    }

    @After
    public void tearDown() throws Exception {
        RegisterUtil.unRegister();
        line.close();
        ss.close();
        service.destroy();
    }

    @Test
    public void registersAtStartAnswersAuthAndUnregistersAtLogout() throws Exception {
        // A stale password first: the server answers AUTH, and the client must read the stored
        // password again.
        start("old");
        assertEquals("REGISTER 8001 old", read());
        // Stored before AUTH is sent, so the second REGISTER carries sip8001.
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_CLOUD_TALK_PASSWORD", "sip8001");
        out.println("AUTH");
        assertEquals("REGISTER 8001 sip8001", read());
        out.println("REGISTERED");
        Waits.until(HanvonVoipManager::isRegistered);

        // logout: the main screen is brought back with CLEAR_TOP
        MockWebServer web = new MockWebServer();
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{\"code\":0,\"success\":true,\"result\":{}}");
            }
        });
        web.start();
        // The login server, attend URL and token point the logout's HTTP calls at the mock.
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_IP", "127.0.0.1");
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_PORT", "" + web.getPort());
        HWFaceCommonUtil.sharePut("ATTEND_URL", web.url("/manage/").toString());
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_TOKEN", "tk");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // A CLEAR_TOP intent to the running MainActivity triggers logout: it must send UNREGISTER,
        // close the line and stop push.
        main.newIntent(new Intent(app, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        assertEquals("UNREGISTER", read());
        // null means the client closed its end after UNREGISTER.
        assertNull(in.readLine());
        // stopPush records stopped as true in the jpush preferences.
        assertTrue(app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getBoolean("stopped", false));
        web.shutdown();
    }

    @Test
    public void incomingCallOpensScreenAnswersDeclinesAndEnds() throws Exception {
        start("sip8001");
        assertEquals("REGISTER 8001 sip8001", read());
        // No wait for the registration here; ring waits on the call state instead.
        out.println("REGISTERED");

        // answered on a locked device: the call runs until the server hangs up, which closes the
        // screen and locks the device again
        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        // Restricted input mode makes the keyguard report locked, and the lock's shadow shows
        // whether the app disables it while ringing.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract(keyguard.newKeyguardLock("test"));
        IncomingCallActivity screen = ring();
        assertFalse(lock.isEnabled());
        screen.findViewById(R.id.btn_call_answer).performClick();
        // Answering sends ACCEPT, and CONNECTED from the server moves the call to StreamsRunning.
        assertEquals("ACCEPT", read());
        out.println("CONNECTED");
        Waits.until(() -> LinphoneManager.getCore().getCurrentCall().getState() == Call.State.StreamsRunning);
        // The server hangs up. The screen must finish, the state must go back to End with an empty
        // display name, and the keyguard must be enabled again.
        out.println("BYE");
        Waits.until(screen::isFinishing);
        assertEquals(Call.State.End, VoIPService.currentState);
        assertEquals("", VoIPService.displayName);
        assertTrue(lock.isEnabled());
        CallManager calls = new CallManager(app); // video asked for just after the call ended
        // Passes if addVideo and removeVideo return without throwing while no call is running.
        calls.addVideo(MediaDirection.SendRecv);
        calls.removeVideo();

        // declined from the screen
        screen = ring();
        screen.findViewById(R.id.btn_call_decline).performClick();
        assertEquals("DECLINE", read());
        // Declining finishes the screen and sets End at once, with no reply from the server.
        assertTrue(screen.isFinishing());
        assertEquals(Call.State.End, VoIPService.currentState);

        // a bare number dialled from an account with no auth info
        ReflectionHelpers.setField(LinphoneManager.getCore().getDefaultProxyConfig(), "auth", null);
        calls.newOutgoingCall("1000", MediaDirection.SendRecv);
    }

    /** Rings from the server: state, name, the screen started, and brought up again by any resumed activity. */
    private IncomingCallActivity ring() throws Exception {
        // INVITE carries the caller number and display name, and the client must answer RINGING.
        out.println("INVITE 1000 门口机");
        Waits.until(() -> VoIPService.currentState == Call.State.IncomingReceived);
        assertEquals("RINGING", read());
        assertEquals("门口机", VoIPService.displayName);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(IncomingCallActivity.class.getName(), intent.getComponent().getClassName());
        // Any activity resumed while ringing must start IncomingCallActivity again; the bare
        // Activity set up here checks that.
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(IncomingCallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Built from the first intent, the screen must show the display name.
        IncomingCallActivity screen = Robolectric.buildActivity(IncomingCallActivity.class, intent).setup().get();
        assertEquals("门口机", ((TextView) screen.findViewById(R.id.tv_user_name)).getText().toString());
        return screen;
    }
}
