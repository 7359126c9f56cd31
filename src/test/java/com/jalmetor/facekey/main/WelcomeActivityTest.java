/*
 * Drives the welcome screen under Robolectric through several paths: the first-use consent dialog,
 * routing by the stored login state, holding its delayed step across stop and restart, recreation,
 * and the network settings form that stores a server address typed in or read from a QR code. Each
 * test seeds shared preferences through HWFaceCommonUtil and the static WorkApplication.isFirstUse
 * flag, then builds a fresh activity. It uses Waits to let queued work run before checking the
 * dialog, the visible fragment or the next started activity. Waits.reset is called before any test
 * body runs.
 */
package com.jalmetor.facekey.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.text.Spanned;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;


import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalmetor.facekey.R;
import com.jalmetor.facekey.Waits;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;
import com.jalmetor.facekey.main.widget.span.MessageLinkSpan;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void reset() {
        Waits.reset();
    }

    private WelcomeActivity start() {
        // setup() takes the activity through create, start and resume, but the tests still need
        // Waits.idle afterwards before its delayed step can be observed.
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /**
     * Marks the device as past first use in both the static flag and the stored preference, so
     * neither brings the consent dialog back, and stores the login state that chooses the route.
     * In these tests state 0 leads to the network settings, or to the login form once an address
     * is stored; 2 leads to MainActivity and 3 to the login form.
     */
    private static void returningUser(int state) {
        WorkApplication.isFirstUse = false;
        HWFaceCommonUtil.sharePut("first_use", false);
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_STATE", state);
    }

    @Test
    public void firstUseAsksConsentAndConfirmInitialisesAndRoutesOn() {
        WelcomeActivity activity = start();
        // The consent dialog is only checked after one second of the clock has run.
        Waits.idle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.tv_content);
        // The dialog text carries clickable MessageLinkSpan links. The first one opens
        // UserProtocolActivity with type 0, which protocolPagesComeFromAssets maps to the user
        // protocol asset.
        MessageLinkSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), MessageLinkSpan.class);
        links[0].onClick(content);
        Intent protocol = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProtocolActivity.class.getName(), protocol.getComponent().getClassName());
        assertEquals(0, protocol.getIntExtra("type", -1));

        // Confirming stores first_use as false at once, before the deferred initialisation
        // finishes, so it can be read right after the click.
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(HWFaceCommonUtil.shareGetBooleanWithDefault("first_use", true));
        // Routing needs the initialisation flag; the extra second then lets the routing step run.
        Waits.until(() -> WorkApplication.getInstance().initFinished);
        Waits.idle(1000);
        // No server address yet: the network settings come first.
        assertTrue(activity.webSettingsFragment.isVisible());
    }

    @Test
    public void cancellingConsentClosesTheAppAndTheNextStartSkipsTheDialogOnlyAfterConfirm() {
        WelcomeActivity activity = start();
        Waits.idle(1000);
        // Cancel finishes the activity but leaves first_use at its default true, so consent was
        // not recorded. Only after returningUser records it does the next start skip the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(HWFaceCommonUtil.shareGetBooleanWithDefault("first_use", true));

        returningUser(0);
        // Forgets the first start's dialog, so a null latest dialog really means the second start
        // showed none.
        ShadowDialog.reset();
        start();
        Waits.idle(1000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void leavingWithinTheFirstSecondHoldsTheDelayedStepUntilReturn() {
        // The activity is paused and stopped straight after setup, before the one-second step
        // runs. No dialog appears while it is stopped; it shows only after restart, resume and
        // another second.
        ActivityController<WelcomeActivity> home = Robolectric.buildActivity(WelcomeActivity.class).setup().pause().stop();
        Waits.idle(1000);
        assertNull(ShadowDialog.getLatestDialog());
        home.restart().resume();
        Waits.idle(1000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        returningUser(2);
        // With login state 2 the held step would open MainActivity. Back plus destroy before it
        // runs must cancel it, so nothing is started even after the second passes.
        ActivityController<WelcomeActivity> back = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Drops anything recorded during setup, so the final check sees only what the delayed step
        // would start.
        shadowOf(back.get()).clearNextStartedActivities();
        back.get().onBackPressed();
        back.pause().stop().destroy();
        Waits.idle(1000);
        assertNull(shadowOf(back.get()).getNextStartedActivity());
    }

    @Test
    public void recreatedScreenHidesTheRestoredFragments() {
        returningUser(3);
        // recreate() builds a new activity whose fragment manager brings back the earlier
        // fragments; exactly one of them may end up visible.
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().recreate().get();
        Waits.idle(10);
        assertEquals(1, activity.getFragmentManager().getFragments().stream().filter(f -> f.isVisible()).count());
    }

    @Test
    public void protocolPagesComeFromAssets() {
        // Only types 0 and 1 are checked; each loads a local asset page into the WebView.
        for (int type = 0; type < 2; type++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProtocolActivity.class).putExtra("type", type);
            UserProtocolActivity page = Robolectric.buildActivity(UserProtocolActivity.class, intent).setup().get();
            WebView web = page.findViewById(R.id.webview);
            assertEquals(type == 0 ? "file:///android_asset/user_protocol.html" : "file:///android_asset/user_private.html",
                    shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void routesByLoginState() {
        returningUser(3);
        WelcomeActivity loggedOut = start();
        Waits.idle(10);
        assertTrue(loggedOut.loginFragment.isVisible());

        returningUser(2);
        WelcomeActivity loggedIn = start();
        Waits.idle(1000);
        assertEquals(MainActivity.class.getName(), shadowOf(loggedIn).getNextStartedActivity().getComponent().getClassName());

        returningUser(0);
        WelcomeActivity noServer = start();
        Waits.idle(1000);
        assertTrue(noServer.webSettingsFragment.isVisible());

        // The same state 0 with a stored IP and port skips the settings and shows the login form
        // instead.
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_IP", "127.0.0.1");
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_PORT", "8080");
        WelcomeActivity withServer = start();
        Waits.idle(1000);
        assertTrue(withServer.loginFragment.isVisible());
    }

    @Test
    public void networkSettingsCheckAndStoreTheAddress() {
        returningUser(0);
        WelcomeActivity activity = start();
        Waits.idle(1000);
        TextView ip = activity.findViewById(R.id.ip_edit);
        TextView port = activity.findViewById(R.id.port_edit);
        // Only the port is filled, so the empty-field check rejects the commit with its toast.
        port.setText("8080");
        activity.findViewById(R.id.commit_button).performClick();
        Waits.idle(10);
        assertEquals("IP和端口不能为空", ShadowToast.getTextOfLatestToast());
        ip.setText("127.0.0.1");
        // With both fields filled, a port containing a letter fails the port-number check instead.
        port.setText("80a");
        activity.findViewById(R.id.commit_button).performClick();
        Waits.idle(10);
        assertEquals("请输入正确的端口号", ShadowToast.getTextOfLatestToast());
        port.setText("8080");
        // Valid input is stored under the same keys that routesByLoginState seeds, and the login
        // form replaces the settings.
        activity.findViewById(R.id.commit_button).performClick();
        Waits.idle(10);
        assertEquals("127.0.0.1", HWFaceCommonUtil.shareGet("HWFACE_LOGIN_IP"));
        assertEquals("8080", HWFaceCommonUtil.shareGet("HWFACE_LOGIN_PORT"));
        assertTrue(activity.loginFragment.isVisible());
    }

    @Test
    public void scanningAQrCodeStoresTheServerAddress() throws Exception {
        returningUser(0);
        WelcomeActivity activity = start();
        Waits.idle(1000);
        // Granted before the click, and the click is expected to start CaptureActivity for a
        // result.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.CAMERA");
        activity.findViewById(R.id.scan_button).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        // The capture screen is built from the same intent the welcome screen started. Its
        // SurfaceHolder callbacks are fired by hand because a Robolectric surface is never created
        // on its own; only then is the private camera field read.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        SurfaceView view = (SurfaceView) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The QR picture goes in as the luma plane of an NV21 preview frame of the camera's preview size.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The payload is JSON holding ip and port. Encoding at the preview size gives a matrix
        // with one cell per frame pixel.
        BitMatrix matrix = new QRCodeWriter().encode("{\"ip\":\"10.0.0.7\",\"port\":9000}", BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds width*height luma bytes followed by half as many interleaved chroma bytes,
        // hence 3/2. A 640x480 preview, for instance, gives 307200 + 153600 = 460800 bytes; the
        // chroma part stays zero.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark cells become luma 0 and light ones 255, stored row by row at index y*width
                // + x.
                frame[y * size.width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        // Feeding the frame through the preview callback lets the capture screen decode it; on
        // success it sets RESULT_OK.
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The result is handed back by hand with the intent that started the scan. The welcome
        // screen then stores the numeric port 9000 as the string "9000".
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals("10.0.0.7", HWFaceCommonUtil.shareGet("HWFACE_LOGIN_IP"));
        assertEquals("9000", HWFaceCommonUtil.shareGet("HWFACE_LOGIN_PORT"));
    }
}
