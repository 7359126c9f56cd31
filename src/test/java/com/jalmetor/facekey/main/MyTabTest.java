/*
 * Tests the My tab and the update check against a MockWebServer. The tests cover the profile
 * header, the avatar, the my-face capture and upload, the exit dialog, the settings and about
 * screens, and the download of a new build. setUp gives each test a fresh server and clears the
 * shared answers and requests. It routes both the app's server address and the HTTP proxy to that
 * server, and stores a logged-in user. Each test then adds entries to answers to choose what the
 * server replies. It checks the requests the app sent through count, last and form. tearDown
 * clears the static bitmaps and version that the app keeps between tests.
 */
package com.jalmetor.facekey.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmetor.facekey.R;
import com.jalmetor.facekey.Waits;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;
import com.jalmetor.facekey.main.constant.Const;
import com.jalmetor.facekey.main.service.DownloadService;
import com.jalmetor.facekey.main.utils.FileUtil;
import com.jalmetor.facekey.main.utils.TextUtil;
import com.jalmetor.facekey.main.widget.BitmapHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My tab (profile, avatar, my face, settings, about, exit) and the update check, against a MockWebServer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MyTabTest {
    /**
     * Maps a fragment of a request line to the body the server returns for it. The map is static
     * and concurrent because the dispatcher reads it on the server's thread while tests change it.
     */
    static final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Every request the server received, in arrival order. The list is copy-on-write because the
     * server thread adds to it while the test thread reads it.
     */
    static final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    MockWebServer server;
    String photo;
    ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        Waits.reset();
        answers.clear();
        requests.clear();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                requests.add(r);
                // The first key found inside the request line wins. ConcurrentHashMap gives no
                // iteration order, so keys used together must not overlap.
                for (Map.Entry<String, String> e : answers.entrySet()) {
                    if (r.getRequestLine().contains(e.getKey())) return new MockResponse().setBody(e.getValue());
                }
                // A request with no matching key gets a 403 with code -1. Tests rely on this reply
                // to reach the app's failure paths without adding an answer.
                return new MockResponse().setResponseCode(403).setBody("{\"code\":-1}");
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_IP", "127.0.0.1");
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_PORT", "" + server.getPort());
        HWFaceCommonUtil.sharePut("ATTEND_URL", server.url("/manage/").toString());
        // These values stand for a logged-in user. The header asserts read the name, id and branch
        // back, and the requests are expected to carry the token tk.
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_STATE", 2);
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_TOKEN", "tk");
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_NAME", "张三");
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_ID", "E001");
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_BRANCHNAME", "研发部");
        // show_pop is set to true so MainActivity skips its first-launch permission dialog, which
        // would otherwise be the latest dialog in the update asserts.
        HWFaceCommonUtil.sharePut("show_pop", true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The photo is an 8 by 6 JPEG. myTab waits for an avatar of width 8 to know that this
        // picture has been decoded and shown.
        photo = Base64.encodeToString(jpeg(8, 6), Base64.NO_WRAP);
        // The version V1.0.0 matches the installed 1.0.0 that the about page shows, so the launch
        // check offers no update.
        answers.put("getAppVersion.do", version("V1.0.0"));
        answers.put("picType=2", "{\"code\":0,\"result\":{\"picStr\":\"" + photo + "\"}}");
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
        BitmapHolder.noMaskBmp = BitmapHolder.withMaskBmp = null;
        // LAST_VERSION is static, so clearing it stops one test's version from satisfying the next
        // test's wait.
        Const.LAST_VERSION = null;
    }

    static String version(String v) {
        return "{\"code\":0,\"result\":{\"AndroidVersion\":\"" + v + "\"}}";
    }

    static byte[] jpeg(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static int count(String part) {
        return (int) requests.stream().filter(r -> r.getRequestLine().contains(part)).count();
    }

    static RecordedRequest last(String part) {
        RecordedRequest found = null;
        for (RecordedRequest r : requests) if (r.getRequestLine().contains(part)) found = r;
        return found;
    }

    static String form(RecordedRequest r, String key) throws Exception {
        // The body buffer is cloned so reading it leaves the recorded body whole for any later
        // form call. The method returns null when no pair starts with the key followed by =.
        for (String kv : r.getBody().clone().readUtf8().split("&")) {
            if (kv.startsWith(key + "=")) return URLDecoder.decode(kv.substring(key.length() + 1), "UTF-8");
        }
        return null;
    }

    static String cls(Intent i) {
        return i.getComponent().getClassName();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void toast(String text) {
        Waits.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    static void click(View v) {
        v.performClick();
        Waits.idle(10);
    }

    static long visible(Activity a) {
        return a.getFragmentManager().getFragments().stream().filter(android.app.Fragment::isVisible).count();
    }

    static int width(ImageView v) {
        // Returns -1 when no bitmap is shown yet, so a wait on a given width fails until the
        // picture arrives.
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : -1;
    }

    MainActivity myTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = main.get();
        // Waiting for the launch version request first, then clearing the started activities,
        // means later getNextStartedActivity calls see only what the My tab starts.
        Waits.until(() -> count("getAppVersion.do") > 0);
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.ll_main_my).performClick();
        // The tab counts as ready only when the avatar shows the 8-pixel-wide photo from the
        // picType=2 reply.
        Waits.until(() -> width(a.findViewById(R.id.avatar)) == 8);
        return a;
    }

    static void item(Activity a, int position) {
        ListView list = a.findViewById(R.id.list_view);
        // The row view comes from the adapter itself, and the position doubles as the id. This
        // drives the list's click listener without any layout pass.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void myTabShowsLoginAvatarAndList() {
        MainActivity a = myTab();
        assertEquals("张三", text(a, R.id.name));
        assertEquals("E001", text(a, R.id.employee_no));
        assertEquals("研发部", text(a, R.id.apartment));
        // The avatar request carries picType=2 and the stored token as query parameters.
        assertTrue(last("picType=2").getRequestLine().contains("token=tk"));
        ListView list = a.findViewById(R.id.list_view);
        // Row 1, my face, is only checked for its text here. Its flow is covered in the next test.
        assertEquals(4, list.getCount());
        assertEquals("我的人脸", ((Map<?, ?>) list.getItemAtPosition(1)).get("text"));
        item(a, 0);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), cls(web));
        assertEquals("/intercomRecord", web.getStringExtra("url"));
        item(a, 2);
        assertEquals(SettingsActivity.class.getName(), cls(shadowOf(a).getNextStartedActivity()));
        item(a, 3);
        assertEquals(AboutActivity.class.getName(), cls(shadowOf(a).getNextStartedActivity()));
    }

    @Test
    public void myFaceDownloadsShowsCapturesAndUploads() throws Exception {
        // The reply holds a standard photo and a null mask photo. Below, the standard slot is
        // expected to be filled and the mask slot left open.
        answers.put("picType=1", "{\"code\":0,\"result\":{\"picStr\":\"" + photo + "\",\"picMaskStr\":null}}");
        MainActivity a = myTab();
        item(a, 1);
        Waits.until(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        // The standard photo is written to its file as the received Base64 text, not as decoded
        // bytes. The mask file is not written because its value is null.
        assertEquals(photo, new String(Files.readAllBytes(new File(Const.STANDARD_PHOTO_PATH).toPath()), "UTF-8"));
        assertFalse(new File(Const.MASK_PHOTO_PATH).exists());
        ActivityController<FaceRegisterActivity> fc = Robolectric.buildActivity(FaceRegisterActivity.class, next.intent).setup();
        FaceRegisterActivity f = fc.get();
        assertEquals(8, width(f.findViewById(R.id.iv_pic01)));
        assertEquals("已采集标准照片", text(f, R.id.collect_face_standard));
        // The slot that already has a photo is disabled, leaving only the with-mask slot to
        // capture.
        assertFalse(f.findViewById(R.id.rlt_no_mask).isEnabled());
        assertTrue(f.findViewById(R.id.rlt_with_mask).isEnabled());
        View commit = f.findViewById(R.id.commit_button);
        assertEquals(View.VISIBLE, commit.getVisibility());

        click(f.findViewById(R.id.rlt_with_mask));
        Intent camera = shadowOf(f).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.jalmetor.facekey.fileprovider", uri.getAuthority());
        // The test plays the camera. It writes a 40 by 30 JPEG under the file name the app put in
        // its output Uri, inside sdkDataFile/image. It then delivers RESULT_OK, and the second
        // preview shows width 40.
        Files.write(new File(HWFaceCommonUtil.sdkDataFile + "/image", uri.getLastPathSegment()).toPath(), jpeg(40, 30));
        shadowOf(f).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(40, width(f.findViewById(R.id.iv_pic02)));

        String url = HWFaceCommonUtil.shareGet("ATTEND_URL");
        // The socket is closed when the try block ends, so its port refuses connections. The first
        // commit therefore fails before reaching the server, which is why only two uploads are
        // counted below.
        try (ServerSocket closed = new ServerSocket(0)) {
            HWFaceCommonUtil.sharePut("ATTEND_URL", "http://127.0.0.1:" + closed.getLocalPort() + "/manage/");
        }
        click(commit);
        toast("上传失败");
        HWFaceCommonUtil.sharePut("ATTEND_URL", url);
        answers.put("uploadMaskPic.do", "{\"code\":-1,\"message\":\"照片为空\"}");
        click(commit);
        // A reply with code -1 also gives the failure toast, and both the capture slot and the
        // commit button stay enabled for a retry.
        toast("上传失败");
        assertTrue(f.findViewById(R.id.rlt_with_mask).isEnabled());
        assertTrue(commit.isEnabled());
        answers.put("uploadMaskPic.do", "{\"code\":0,\"message\":\"上传成功\"}");
        click(commit);
        toast("上传成功");
        // After code 0 the capture slot and the commit button are both disabled.
        assertFalse(f.findViewById(R.id.rlt_with_mask).isEnabled());
        assertFalse(commit.isEnabled());
        assertEquals(2, count("uploadMaskPic.do"));
        // The pic form field holds the Base64 of the captured picture. Decoding it gives the
        // 40-pixel-wide image from the camera step, not the 8-pixel standard photo.
        byte[] sent = Base64.decode(form(last("uploadMaskPic.do"), "pic"), Base64.DEFAULT);
        assertEquals(40, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());

        click(f.findViewById(R.id.iv_back_icon));
        assertTrue(f.isFinishing());
        fc.pause().stop().destroy();
        // Destroying the activity clears the static standard bitmap, which tearDown would
        // otherwise have to clear.
        assertNull(BitmapHolder.noMaskBmp);
        shadowOf(a).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
        // Returning to MainActivity, even cancelled, makes it fetch the avatar a second time.
        Waits.until(() -> count("picType=2") == 2);
    }

    @Test
    public void exitDialogLogsOut() throws Exception {
        MainActivity a = myTab();
        // The two files are written first so the asserts after logout can show they were deleted.
        FileUtil.writeToFile("x", Const.STANDARD_PHOTO_PATH, false);
        File background = new File(Const.DATA_SAVE_PATH, "appBackground.jpg");
        FileUtil.writeToFile("x", background.getPath(), false);
        click(a.findViewById(R.id.exit_button));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("退出当前账号", ((TextView) d.findViewById(R.id.dialog_content)).getText().toString());
        click(d.findViewById(R.id.dialog_cancel_button));
        assertFalse(d.isShowing());
        // Cancelling closes the dialog without starting anything.
        assertNull(shadowOf(a).getNextStartedActivity());
        click(a.findViewById(R.id.exit_button));
        d = ShadowDialog.getLatestDialog();
        click(d.findViewById(R.id.dialog_ok_button));
        assertFalse(d.isShowing());
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), cls(again));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, again.getFlags());
        // The logout finishes only when the started intent comes back through newIntent, the way
        // CLEAR_TOP and SINGLE_TOP would deliver it to the running activity.
        main.pause().newIntent(again).resume();
        // After logout the login state is 3, the image folder and the background file are gone,
        // the stopped flag is set in its own preferences file, and the welcome screen is started.
        assertEquals(3, HWFaceCommonUtil.shareGetInt("HWFACE_LOGIN_STATE"));
        assertFalse(new File(Const.IMAGE_SAVE_PATH).exists());
        assertFalse(background.exists());
        assertTrue(a.getSharedPreferences("jpush", Context.MODE_PRIVATE).getBoolean("stopped", false));
        assertEquals(WelcomeActivity.class.getName(), cls(shadowOf(a).getNextStartedActivity()));
        assertTrue(a.isFinishing());
    }

    static Dialog update(MainActivity a, String version) {
        ShadowDialog.reset();
        answers.put("getAppVersion.do", version(version));
        // Clearing LAST_VERSION first lets the wait tell the new check's result apart from an
        // earlier one. The method returns null when the check shows no dialog.
        Const.LAST_VERSION = null;
        a.checkUpdate();
        Waits.until(() -> version.equals(Const.LAST_VERSION));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void updateCheckOffersStoreOrDownload() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = main.get();
        Waits.until(() -> "V1.0.0".equals(Const.LAST_VERSION));
        assertNull(ShadowDialog.getLatestDialog());
        // Neither an equal version nor an older one, V0.9.9 against 1.0.0, produces a dialog.
        assertNull(update(a, "V0.9.9"));

        PackageInfo store = new PackageInfo();
        store.packageName = "com.xiaomi.market";
        // An app-store package is installed in the shadow package manager before the next check.
        // Its package name is then expected on the market intent.
        shadowOf(a.getPackageManager()).installPackage(store);
        Dialog d = update(a, "V1.0.1");
        // With the store present, the dialog for V1.0.1 has a cancel button and can be cancelled,
        // and OK opens the store page for this app's package.
        assertEquals(View.VISIBLE, d.findViewById(R.id.dialog_cancel_button).getVisibility());
        assertTrue(shadowOf(d).isCancelable());
        shadowOf(a).clearNextStartedActivities();
        click(d.findViewById(R.id.dialog_ok_button));
        assertFalse(d.isShowing());
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals("market://details?id=com.jalmetor.facekey", market.getDataString());
        assertEquals("com.xiaomi.market", market.getPackage());

        shadowOf(a.getPackageManager()).removePackage("com.xiaomi.market");
        d = update(a, "V2.0.0");
        // With the store removed, the dialog for V2.0.0 has no cancel button and cannot be
        // cancelled.
        assertEquals(View.GONE, d.findViewById(R.id.dialog_cancel_button).getVisibility());
        assertFalse(shadowOf(d).isCancelable());
        DownloadService service = Robolectric.setupService(DownloadService.class);
        // The service is bound by hand through the shadow application. This makes the activity's
        // bind to DownloadService return this service's binder.
        shadowOf(a.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent(a, DownloadService.class),
                new ComponentName(a, DownloadService.class), service.onBind(null));
        // Without install permission, OK starts the unknown-sources settings screen for this
        // package and leaves the dialog open.
        shadowOf(a.getPackageManager()).setCanRequestPackageInstalls(false);
        answers.put("download.example/files/app.apk", "PK-apk");
        click(d.findViewById(R.id.dialog_ok_button));
        assertTrue(d.isShowing());
        ShadowActivity.IntentForResult allow = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.intent.getAction());
        assertEquals("package:com.jalmetor.facekey", allow.intent.getDataString());
        shadowOf(a).clearNextStartedActivities();
        shadowOf(a).receiveResult(allow.intent, Activity.RESULT_CANCELED, null);
        assertEquals("请开启相应权限", ShadowToast.getTextOfLatestToast());
        // A cancelled result shows the permission toast and starts no download.
        assertEquals(0, count("app.apk"));
        shadowOf(a.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(a).receiveResult(allow.intent, Activity.RESULT_OK, null);
        // Once permission is granted, the download goes through the proxy to the app.apk answer.
        // The install intent is started from the application context, so the wait watches the
        // application, not the activity.
        Waits.until(() -> shadowOf(a.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.jalmetor.facekey.fileprovider", install.getData().getAuthority());
        File apk = new File(service.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app.apk");
        assertEquals("PK-apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void commitWithOnePhotoUploadedSendsTheOtherWithTheButtonOff() {
        // The standard bitmap is already set and the mask bitmap is planted through reflection, so
        // commit has only the mask photo to send.
        BitmapHolder.noMaskBmp = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        FaceRegisterActivity f = Robolectric.setupActivity(FaceRegisterActivity.class);
        ReflectionHelpers.setField(f, "withMaskBmp", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        View commit = f.findViewById(R.id.commit_button);
        commit.performClick();
        assertFalse(commit.isEnabled());
        // Just after the click the button is off and no toast has appeared yet. The failure toast
        // only comes once the 403 reply arrives.
        assertNull(ShadowToast.getTextOfLatestToast());
        toast("上传失败");
        assertEquals(1, count("uploadMaskPic.do"));
    }

    @Test
    public void recreatedSettingsHideTheRestoredFragments() {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().recreate().get();
        s.showIpPortEditFragment();
        Waits.idle(10);
        // After recreate, the fragment manager holds fragments restored from the earlier instance
        // alongside the new ones. Exactly one visible fragment means showing one page hides all
        // the others.
        assertEquals(1, visible(s));
        assertTrue(s.ipPortEditFragment.isVisible());
    }

    @Test
    public void recreatedAboutHidesTheRestoredFragments() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().recreate().get();
        a.showWebAboutFragment();
        Waits.idle(10);
        assertEquals(1, visible(a));
        assertTrue(a.webAboutFragment.isVisible());
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    @Test
    public void settingsChangePasswordAndServerAddress() throws Exception {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity s = settings.get();
        click(s.settingsFragment.getView().findViewById(R.id.password_edit));
        assertTrue(s.passwordEditFragment.isVisible());
        View p = s.passwordEditFragment.getView();
        click(p.findViewById(R.id.commit_button));
        // Empty fields, and then a new password that differs from its confirmation, are both
        // rejected with a toast and send no request.
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        type(p, R.id.old_password, "wrong");
        type(p, R.id.new_password, "new123");
        type(p, R.id.sure_password, "new124");
        click(p.findViewById(R.id.commit_button));
        assertEquals("新密码和确认密码不一致", ShadowToast.getTextOfLatestToast());
        type(p, R.id.sure_password, "new123");
        answers.put("changePassword.do", "{\"success\":false,\"message\":\"原密码错误\"}");
        click(p.findViewById(R.id.commit_button));
        toast("原密码错误");
        RecordedRequest r = last("changePassword.do");
        // The form sends the MD5 of the old and new passwords together with the stored token.
        assertEquals(TextUtil.md5("wrong"), form(r, "oldpwd"));
        assertEquals(TextUtil.md5("new123"), form(r, "newpwd"));
        assertEquals("tk", form(r, "token"));
        // A reply with success false shows the server's message and starts nothing.
        assertNull(shadowOf(s).getNextStartedActivity());
        answers.put("changePassword.do", "{\"success\":true,\"message\":\"密码修改成功\"}");
        click(p.findViewById(R.id.commit_button));
        toast("密码修改成功");
        // A reply with success true starts MainActivity with CLEAR_TOP and SINGLE_TOP, the same
        // intent the exit dialog uses.
        Intent relogin = shadowOf(s).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), cls(relogin));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, relogin.getFlags());
        click(p.findViewById(R.id.iv_back_icon));
        assertTrue(s.settingsFragment.isVisible());

        click(s.settingsFragment.getView().findViewById(R.id.web_settings));
        assertTrue(s.ipPortEditFragment.isVisible());
        View e = s.ipPortEditFragment.getView();
        // The address page is prefilled with the address stored in setUp.
        assertEquals("127.0.0.1", ((TextView) e.findViewById(R.id.ip_edit)).getText().toString());
        type(e, R.id.ip_edit, "");
        click(e.findViewById(R.id.commit_button));
        assertEquals("IP和端口不能为空", ShadowToast.getTextOfLatestToast());
        type(e, R.id.ip_edit, "10.0.0.5");
        type(e, R.id.port_edit, "80a");
        click(e.findViewById(R.id.commit_button));
        // A port that is not all digits, such as 80a, is rejected with a toast and nothing is
        // saved.
        assertEquals("请输入正确的端口号", ShadowToast.getTextOfLatestToast());
        type(e, R.id.port_edit, "9000");
        click(e.findViewById(R.id.commit_button));
        assertEquals("10.0.0.5", HWFaceCommonUtil.shareGet("HWFACE_LOGIN_IP"));
        assertEquals("9000", HWFaceCommonUtil.shareGet("HWFACE_LOGIN_PORT"));
        assertTrue(s.settingsFragment.isVisible());
        click(s.settingsFragment.getView().findViewById(R.id.web_settings));
        // On the address page the back key returns to the settings page instead of finishing the
        // activity.
        s.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        Waits.idle(10);
        assertTrue(s.settingsFragment.isVisible());
        assertFalse(s.isFinishing());
        // a change sent, then the screen closed before the server answers: the answer finds the
        // page gone
        click(s.settingsFragment.getView().findViewById(R.id.password_edit));
        // The fields still hold wrong and new123, so this commit sends a third password change. No
        // answer is set for it, so it gets the default 403.
        p.findViewById(R.id.commit_button).performClick();
        settings.pause().stop().destroy();
        Waits.until(() -> count("changePassword.do") == 3);
        // The sleep and idle let the late reply be handled after the activity is destroyed. The
        // test passes as long as nothing throws.
        Thread.sleep(300);
        Waits.idle(10);
    }

    @Test
    public void aboutShowsVersionAndPrivacyPages() {
        AboutActivity a = Robolectric.setupActivity(AboutActivity.class);
        View about = a.aboutFragment.getView();
        // The version line joins the app name and the installed version 1.0.0.
        assertEquals("e脸通 1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        click(about.findViewById(R.id.privacy_policy));
        assertTrue(a.webAboutFragment.isVisible());
        View w = a.webAboutFragment.getView();
        // The privacy policy item shows the policy as local text. The web item loads the policy
        // URL in a WebView. Back returns to the about page from each.
        assertTrue(((TextView) w.findViewById(R.id.tv_nodata)).getText().toString().contains("隐私权政策"));
        click(w.findViewById(R.id.iv_back_icon));
        assertTrue(a.aboutFragment.isVisible());
        click(about.findViewById(R.id.privacy_policy_web));
        assertTrue(a.webFragment.isVisible());
        View web = a.webFragment.getView();
        assertEquals("http://policy.example/PrivacyPolicy.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        click(web.findViewById(R.id.iv_back_icon));
        assertTrue(a.aboutFragment.isVisible());
    }
}
