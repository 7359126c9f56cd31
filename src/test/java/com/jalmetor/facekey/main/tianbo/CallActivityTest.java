/*
 * Plays incoming intercom calls through the VoIP layer against an Intercom peer that exchanges
 * one-line text commands with the app. setUp starts VoIP, builds the foreground VoIPService by
 * hand and completes registration. ring() then sends an invite and builds the CallActivity it
 * opens, and answer() accepts the call and waits for the in-call view. The tests cover the speaker
 * and mic toggles, the unlock key, hang-up, decline, and back press after the screen is recreated,
 * each checking the command the peer reads.
 */
package com.jalmetor.facekey.main.tianbo;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmetor.facekey.R;
import com.jalmetor.facekey.Waits;
import com.zenridex.ucsdk.UCDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToneGenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {
    private Application app;
    /**
     * The far end of the call; each read() result is compared with the next command the app is
     * expected to send.
     */
    private Intercom line;

    @Before
    public void setUp() throws Exception {
        Waits.reset();
        app = RuntimeEnvironment.getApplication();
        line = new Intercom();
        RegisterUtil.initVoIP(app);
        // initVoIP only starts the service, so the service is built by hand from the recorded
        // intent and given a start command.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(VoIPService.class.getName(), service.getComponent().getClassName());
        VoIPService voip = Robolectric.buildService(VoIPService.class, service).create().startCommand(0, 1).get();
        // The foreground notification's channel must already exist in the notification manager.
        String channel = shadowOf(voip).getLastForegroundNotification().getChannelId();
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(channel));
        // The app registers as 8001 and counts as registered only after the peer replies
        // REGISTERED.
        assertEquals("REGISTER 8001 sip8001", line.read());
        line.send("REGISTERED");
        Waits.until(() -> UCDevice.getVoipManager().isRegistered());
    }

    private ActivityController<CallActivity> ring() throws Exception {
        line.send("INVITE 1000 Door");
        // The call screen is started from the application, so the application's shadow records it.
        Waits.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, intent).setup();
        assertEquals("1000", ((TextView) screen.get().findViewById(R.id.tv_call_num)).getText().toString());
        // RINGING reaches the peer once the call screen has been built.
        assertEquals("RINGING", line.read());
        return screen;
    }

    private void answer(CallActivity activity) throws Exception {
        activity.findViewById(R.id.btn_call_answer).performClick();
        assertEquals("ACCEPT", line.read());
        line.send("CONNECTED");
        // The view holding display_name appears only after CONNECTED.
        Waits.until(() -> activity.findViewById(R.id.display_name) != null);
    }

    @Test
    public void incomingCallIsAnsweredControlledAndHungUp() throws Exception {
        CallActivity activity = ring().get();
        answer(activity);
        assertEquals("1000通话中", ((TextView) activity.findViewById(R.id.display_name)).getText().toString());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.videoRemote)).getChildCount());

        AudioManager audio = app.getSystemService(AudioManager.class);
        View speaker = activity.findViewById(R.id.speaker), mic = activity.findViewById(R.id.mic);
        // The speaker starts off and the mic starts selected; one click each turns the speaker on
        // and mutes the mic.
        assertFalse(speaker.isSelected());
        assertTrue(mic.isSelected());
        speaker.performClick();
        mic.performClick();
        assertTrue(speaker.isSelected() && audio.isSpeakerphoneOn());
        assertTrue(!mic.isSelected() && audio.isMicrophoneMute());

        activity.findViewById(R.id.open_lock).performClick();
        // Unlock sends the DTMF star key to the peer and plays the same tone locally.
        assertEquals("DTMF *", line.read());
        assertEquals(android.media.ToneGenerator.TONE_DTMF_S, ShadowToneGenerator.getPlayedTones().get(0).type());

        activity.findViewById(R.id.hangup).performClick();
        assertEquals("BYE", line.read());
        // After hang-up the screen closes with a delay: it is still open at 300 ms and finishing
        // by 450 ms.
        Waits.idle(300);
        assertFalse(activity.isFinishing());
        Waits.idle(150);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declineClosesAndBackHangsUp() throws Exception {
        CallActivity activity = ring().get();
        activity.findViewById(R.id.btn_call_decline).performClick();
        assertEquals("DECLINE", line.read());
        // Declining closes the screen at once.
        assertTrue(activity.isFinishing());

        // answered, then the screen is recreated (rotation) during the call
        ActivityController<CallActivity> screen = ring();
        answer(screen.get());
        // After recreation during the call, back press still sends BYE, and closing follows the
        // same delay as hang-up.
        activity = screen.recreate().get();
        activity.onBackPressed();
        assertEquals("BYE", line.read());
        assertFalse(activity.isFinishing());
        Waits.idle(450);
        assertTrue(activity.isFinishing());
    }
}
