/*
 * Tests the worker thread of UCTaskManager and the ROM check in BuildProperties. A blocked first
 * task lets the next ones queue up, so that removal, order and the ids returned by startTask can
 * be checked. Robolectric's fake clock is then moved so that the worker quits after ten idle
 * seconds. A looper observer holds the worker between handling its quit message and ending, to
 * check that a task started in that gap still runs. Keys are written straight into the properties
 * read by BuildProperties to check which ROM check wins.
 */
package com.jalmetor.facekey.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalmetor.facekey.Waits;
import com.zenridex.ucsdk.UCTaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.BuildProperties;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.*;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

/** UCTaskManager (SoapUtils' worker) and BuildProperties. */
@RunWith(RobolectricTestRunner.class)
public class UCTaskManagerTest {

    @Test
    public void tasksGetRisingIdsAndTheIdleThreadQuitsAfterTenSeconds() throws Exception {
        UCTaskManager manager = new UCTaskManager();
        BlockingQueue<Object> ran = new LinkedBlockingQueue<>();
        // Keeps the first task busy so the next two queue behind it, and the third can be removed
        // before it runs.
        CountDownLatch hold = new CountDownLatch(1);
        // The first id is 2, and each later task gets the next number.
        assertEquals(2, manager.startTask(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ran.add(Thread.currentThread());
        }));
        assertEquals(3, manager.startTask(() -> ran.add("b")));
        manager.removeTask(manager.startTask(() -> ran.add("removed")));
        hold.countDown();
        // The first task reports the thread it ran on, which is the worker.
        Thread worker = (Thread) ran.poll(5, SECONDS);
        assertNotSame(Looper.getMainLooper().getThread(), worker);
        assertEquals("b", ran.poll(5, SECONDS));
        // The removed task must not run.
        assertNull(ran.poll(200, MILLISECONDS));

        // Nine seconds on the fake clock leave the worker alive; the tenth second makes it quit.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(9));
        worker.join(300);
        assertTrue(worker.isAlive());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        worker.join(5000);
        assertFalse(worker.isAlive());
        // After the quit, ids start again at 2 and the task runs on a new thread.
        assertEquals(2, manager.startTask(() -> ran.add(Thread.currentThread())));
        assertNotSame(worker, ran.poll(5, SECONDS));
    }

    @Test
    public void aTaskStartedWhileTheIdleThreadQuitsStillRuns() throws Exception {
        UCTaskManager manager = new UCTaskManager();
        BlockingQueue<Object> ran = new LinkedBlockingQueue<>();
        manager.startTask(() -> ran.add(Thread.currentThread()));
        Thread worker = (Thread) ran.poll(5, SECONDS);
        // Messages with what 1 on this handler are the idle quits the test waits for.
        Handler tasks = ReflectionHelpers.getField(manager, "mTaskHandler");
        Waits.until(() -> tasks.hasMessages(1)); // its idle quit is queued
        // The worker is held just after it has handled its idle quit, before it ends.
        CountDownLatch quit = new CountDownLatch(1), hold = new CountDownLatch(1);
        // Looper.Observer is a hidden API, so the test reaches it by reflection and implements it
        // with a dynamic proxy.
        Class<?> observer = Class.forName("android.os.Looper$Observer");
        Object held = Proxy.newProxyInstance(observer.getClassLoader(), new Class<?>[]{observer}, (p, m, a) -> {
            // Only the worker's own dispatch of a message with what 1 is held; the message is the
            // second argument of messageDispatched.
            if (m.getName().equals("messageDispatched") && Thread.currentThread() == worker && ((Message) a[1]).what == 1) {
                quit.countDown();
                hold.await();
            }
            return null;
        });
        ReflectionHelpers.callStaticMethod(Looper.class, "setObserver", ClassParameter.from(observer, held));
        try {
            // Ten seconds on the fake clock make the worker handle its idle quit, where the
            // observer stops it.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
            assertTrue(quit.await(5, SECONDS));
            // This task is started in the gap between the quit and the end of the thread, and it
            // must still run.
            manager.startTask(() -> ran.add("late"));
            hold.countDown();
            assertEquals("late", ran.poll(5, SECONDS));
        } finally {
            // Removing the observer and releasing the worker in finally keeps a failed assertion
            // from leaving the worker blocked or the observer installed.
            ReflectionHelpers.callStaticMethod(Looper.class, "setObserver", ClassParameter.from(observer, null));
            hold.countDown();
        }
    }

    @Test
    public void romKeysAreTriedEmuiThenMiuiThenFlyme() {
        // With no build.prop on the host, the properties are empty, so the check gives UNKNOWN.
        BuildProperties build = new BuildProperties(); // no /system/build.prop on the host
        assertEquals(BuildProperties.UNKNOWN, build.checkSystemVersion());
        // Keys are then added straight to the properties that were read.
        Properties read = ReflectionHelpers.getField(build, "properties");
        read.setProperty("ro.flyme.published", "true");
        // Each key added next outranks the ones already there, so the result moves from the key
        // checked last to the key checked first.
        assertEquals(BuildProperties.FLYME, build.checkSystemVersion());
        read.setProperty("ro.miui.ui.version.code", "8");
        assertEquals(BuildProperties.MIUI, build.checkSystemVersion());
        read.setProperty("ro.build.version.emui", "EmotionUI_9");
        assertEquals(BuildProperties.EMUI, build.checkSystemVersion());
    }
}
