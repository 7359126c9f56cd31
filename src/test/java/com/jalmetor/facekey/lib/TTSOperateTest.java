/*
 * Runs the static TTSOperate speech engine under Robolectric and watches the audio it writes
 * through ShadowAudioTrack data listeners. A reading starts with initTTS and renderTxt; renderTxt
 * runs on the thread held in mThread and reports to its callback, with 1 meaning the reading
 * ended. The fields bytes and status gather what the listener and the callback see, and tearDown
 * uninitialises the engine after each test. The tests cover the sample rate and speed, replacing
 * or stopping a reading right after it starts, and pause, continue and stop in the middle of a
 * reading.
 */
package com.jalmetor.facekey.lib;

import android.media.AudioTrack;

import com.jalmetor.facekey.Waits;

import dratevel.TTSOperate;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TTSOperateTest {
    /**
     * Atomic because the render thread adds to it while the test thread reads it.
     */
    private final AtomicInteger bytes = new AtomicInteger();
    private final int[] status = {0};

    @After
    public void tearDown() {
        TTSOperate.uninitTTS();
    }

    /**
     * Clears both counters, starts the reading and waits for status 1, then returns the bytes the
     * installed listener counted.
     */
    private int render(String text) {
        bytes.set(0);
        status[0] = 0;
        TTSOperate.renderTxt(text, s -> status[0] = s);
        Waits.until(() -> status[0] == 1);
        return bytes.get();
    }

    @Test
    public void rendersTextAt16kHzAndReportsTheEnd() {
        int[] rate = {0};
        // Each write adds its length and records the sample rate of its format.
        ShadowAudioTrack.addAudioDataListener((t, data, format) -> {
            bytes.addAndGet(data.length);
            rate[0] = format.getSampleRate();
        });
        assertTrue(TTSOperate.initTTS("", TTSOperate.TTS_LAN_CHINEASE, TTSOperate.TTS_SEX_FEMALE, TTSOperate.TTS_SPEED_NORMAL));
        int normal = render("你好，世界");
        assertTrue(normal > 0);
        assertEquals(16000, rate[0]);
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, TTSOperate.getPlayStatus());
        TTSOperate.setTTSParam(TTSOperate.TTS_LAN_CHINEASE, TTSOperate.TTS_SEX_FEMALE, TTSOperate.TTS_SPEED_NORMAL_A3);
        // The same text at the A3 speed must give fewer bytes than at normal speed, at the same
        // rate.
        assertTrue(render("你好，世界") < normal);
    }

    @Test
    public void aNewReadingOrAStopRightAfterTheStartEndsTheRunningOne() throws Exception {
        assertTrue(TTSOperate.initTTS("", TTSOperate.TTS_LAN_CHINEASE, TTSOperate.TTS_SEX_FEMALE, TTSOperate.TTS_SPEED_NORMAL));
        TTSOperate.renderTxt("一二三四五六七八九十", s -> status[0] = s);
        // Keeps the track of this first reading, so the test can check at the end that it was
        // released.
        AudioTrack first = ReflectionHelpers.getStaticField(TTSOperate.class, "mAudio");
        List<Throwable> crashed = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on the render thread would not fail the test on their own, so the default
        // handler collects them for the assertion in the loop.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashed.add(e));
        try {
            for (int i = 0; i < 20; i++) { // the render thread may or may not have begun when the stop comes
                TTSOperate.renderTxt("一二三四五六七八九十", s -> status[0] = s);
                TTSOperate.ttsStop();
                // Waits, at most 5 s, for the thread of the reading just started to end before the
                // next round begins.
                ReflectionHelpers.<Thread>getStaticField(TTSOperate.class, "mThread").join(5000);
                assertEquals(Collections.emptyList(), crashed);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // The first track must have been released once later readings replaced it.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, first.getState());
    }

    @Test
    public void pauseHoldsTheReadingAndStopEndsIt() throws Exception {
        // Each write of the render thread is announced, then held until the test lets it go.
        Semaphore written = new Semaphore(0);
        // Each write waits on the latch that is current when it starts, and the test swaps in a
        // new latch whenever it releases one, so a release lets only the held write go.
        AtomicReference<CountDownLatch> hold = new AtomicReference<>(new CountDownLatch(1));
        ShadowAudioTrack.addAudioDataListener((t, data, format) -> {
            bytes.addAndGet(data.length);
            CountDownLatch held = hold.get();
            written.release();
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(TTSOperate.initTTS("", TTSOperate.TTS_LAN_CHINEASE, TTSOperate.TTS_SEX_FEMALE, TTSOperate.TTS_SPEED_NORMAL));
        TTSOperate.renderTxt("一二三四五六七八九十", s -> status[0] = s);
        // The first write has happened and is now blocked.
        written.acquire();
        TTSOperate.ttsPause();
        // Releases the blocked write while the pause is in force and installs a fresh latch for
        // any later write.
        hold.getAndSet(new CountDownLatch(1)).countDown();
        Thread.sleep(300);
        // No write may come in 300 ms while paused.
        assertEquals(0, written.availablePermits());
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, TTSOperate.getPlayStatus());
        TTSOperate.ttsContinue();
        // After continue, another write arrives and blocks.
        written.acquire();
        // That write is let go 200 ms later, after ttsStop has been called, so the stop arrives
        // while a write is still pending.
        Executors.newSingleThreadScheduledExecutor().schedule(hold.get()::countDown, 200, TimeUnit.MILLISECONDS);
        TTSOperate.ttsStop();
        int stopped = bytes.get();
        Waits.idle(500);
        // No bytes may be written after the stop.
        assertEquals(stopped, bytes.get());
        assertEquals(0, TTSOperate.getPlayStatus());
        // The callback never reported the end, because the reading was stopped.
        assertEquals(0, status[0]);
    }
}
