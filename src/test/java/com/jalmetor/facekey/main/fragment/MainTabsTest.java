/*
 * Exercises the main screen's home and work tabs, the web pages their grid items open, and the
 * clock-in button up to the start of the face screen, with a MockWebServer answering every HTTP
 * call. setUp makes the mock server the HTTP proxy, so outside hosts such as the geocoder land
 * there too, and stores the server address, token and background a logged-in user would have. The
 * dispatcher answers by matching request-line substrings against the answers map that each test
 * fills. It records every request in seen and returns 404 for anything unmatched. Location comes
 * from simulated fixes, last-known locations and satellite events sent to the listeners that
 * GpsStatusShadow keeps.
 */
package com.jalmetor.facekey.main.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;


import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.jalmetor.facekey.R;
import com.jalmetor.facekey.Waits;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;
import com.jalmetor.facekey.main.FaceDetectActivity;
import com.jalmetor.facekey.main.MainActivity;
import com.jalmetor.facekey.main.WebActivity;
import com.jalmetor.facekey.main.constant.Const;
import com.jalmetor.facekey.main.utils.FileUtil;
import com.jalmetor.facekey.main.utils.TextUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home and work tabs, their web pages, and the clock-in flow up to the face screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", shadows = MainTabsTest.GpsStatusShadow.class)
public class MainTabsTest {
    /** The app targets SDK 28, where Android still serves GpsStatus listeners; Robolectric refuses them above 30. */
    @Implements(LocationManager.class)
    public static class GpsStatusShadow extends ShadowLocationManager {
        /**
         * Listeners the code under test has added; satellites() reads this set to deliver status
         * events.
         */
        final Set<GpsStatus.Listener> statusListeners = new HashSet<>();

        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            // Returns false for a listener already present, as Set.add does.
            return statusListeners.add(listener);
        }

        @Implementation
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
            statusListeners.remove(listener);
        }

        @Implementation
        protected GpsStatus getGpsStatus(GpsStatus status) {
            // GpsStatus has no public constructor, so an empty one is made through its hidden
            // static factory.
            return ReflectionHelpers.callStaticMethod(GpsStatus.class, "createEmpty");
        }
    }


    private final MockWebServer server = new MockWebServer();
    /**
     * Maps a request-line substring to a response body; the value "drop" makes the server cut the
     * connection after reading the request. It is concurrent because the server thread reads it
     * while tests write it.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Every request the dispatcher saw, in arrival order, appended from the server's thread.
     */
    private final List<RecordedRequest> seen = new CopyOnWriteArrayList<>();
    private String base;
    private MainActivity main;
    private View clock;

    @Before
    public void setUp() throws Exception {
        Waits.reset();
        // The app's own PNG resource is served for any background.jpg request, so the title
        // background has a real image to decode.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable-xhdpi/bg.png"));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                seen.add(r);
                // background.jpg is checked before the answers map, so no key can shadow it.
                if (r.getRequestLine().contains("background.jpg")) return new MockResponse().setBody(new Buffer().write(png));
                // The map has no fixed iteration order, so a request matching two keys could get
                // either body; tests keep their keys distinct.
                for (Map.Entry<String, String> e : answers.entrySet())
                    if (r.getRequestLine().contains(e.getKey())) return e.getValue().equals("drop")
                            ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) : new MockResponse().setBody(e.getValue());
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // The app's plain HTTP goes through the mock server as a proxy. That is how the geocoder
        // request, sent with a full outside URL, is recorded here.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());
        base = "http://127.0.0.1:" + server.getPort();
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_IP", "127.0.0.1");
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_PORT", "" + server.getPort());
        // ATTEND_URL ends in /manage/; WebActivity pages are built from it.
        HWFaceCommonUtil.sharePut("ATTEND_URL", base + "/manage/");
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_TOKEN", "tok");
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_MODULE_TYPE", 0);
        // TextUtil.getUrl is called only after the IP and port above are stored.
        HWFaceCommonUtil.sharePut("HWFACE_APP_BACKGROUND", TextUtil.getUrl("/manage/upload/background.jpg"));
        HWFaceCommonUtil.sharePut("HWFACE_APP_BACKGROUND_WORD", "欢迎使用考勤");
        HWFaceCommonUtil.sharePut("show_pop", true);
        // Removes saved photos, so pictures downloaded in one test cannot stand for the next
        // test's download.
        FileUtil.deleteFile(Const.IMAGE_SAVE_PATH);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    private void start() {
        // After setup and 100 ms of waiting, activities started so far are forgotten, so click()
        // and the clock tests see only what they start.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Waits.idle(100);
        shadowOf(main).clearNextStartedActivities();
        clock = main.findViewById(R.id.clock_bg);
    }

    private void grant() {
        // Grants every permission in Const.REQUEST_PERMISSIONS; without this,
        // clockInStopsBeforeLocation shows tapping asks for permissions again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Const.REQUEST_PERMISSIONS);
    }

    private Intent click(int gridId, int position) {
        GridView grid = main.findViewById(gridId);
        // Clicks the item with no view, passing the position as the id too.
        grid.performItemClick(null, position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    private void assertPage(Intent intent, String route) {
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(route, intent.getStringExtra("url"));
    }

    private RecordedRequest request(String part) {
        // Returns the first matching request or null. seen keeps everything, so tests clear it
        // before proving that a request was not made.
        for (RecordedRequest r : seen) if (r.getRequestLine().contains(part)) return r;
        return null;
    }

    private void tap() {
        clock.performClick();
        Waits.idle(100);
    }

    /** Hands the location manager a GPS fix. */
    private void fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private LocationManager locations() {
        return (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The GPS reports its satellites to the status listeners registered at that moment. */
    private void satellites() {
        // Iterates over a copy, so a listener that removes itself while handling the event does
        // not change the set mid-loop.
        for (GpsStatus.Listener l : new ArrayList<>(((GpsStatusShadow) Shadow.extract(locations())).statusListeners))
            l.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
    }

    /**
     * Builds a fix at latitude lat, longitude 116.4, dated age milliseconds ago; an age of 60000
     * makes it one minute old.
     */
    private static Location at(String provider, double lat, long age) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(116.4);
        l.setTime(System.currentTimeMillis() - age);
        return l;
    }

    private static String message() {
        // Text of the newest AlertDialog; it fails if no dialog has been shown yet.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void homeTab() {
        start();
        String day = ((TextView) main.findViewById(R.id.date)).getText().toString();
        // Under the zh-CN qualifier the format's E gives the short weekday with 周, while the
        // screen shows 星期, so the expected text swaps one for the other.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日 E").format(new Date()).replace("周", "星期"), day);
        assertTrue(day.contains("星期"));
        assertEquals("欢迎使用考勤", ((TextView) main.findViewById(R.id.company_name)).getText().toString());
        View titleBg = main.findViewById(R.id.title_bg);
        // The background loads asynchronously from the mock server; the title view's drawable
        // changes type once Glide has set it.
        Waits.until(() -> titleBg.getBackground() instanceof GlideBitmapDrawable);
        assertEquals(4, ((GridView) main.findViewById(R.id.grid_view)).getCount());

        assertPage(click(R.id.grid_view, 0), "/attendRecord");
        // For a non-leader item 2 starts nothing and shows the monthly-report error dialog. Once
        // HWFACE_LOGIN_LEADER is stored, the same click opens the report page.
        assertNull(click(R.id.grid_view, 2));
        assertEquals(main.getString(R.string.err_monthly_report), message());
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_LEADER", true);
        assertPage(click(R.id.grid_view, 2), "/monthReport");
    }

    @Test
    public void workTabAndWebPage() {
        // Role 1 and role 0 pick different meeting icons. The screen is rebuilt for each role so
        // the stored value is read afresh, and the clicks after the loop use the role-0 screen.
        for (int role : new int[]{1, 0}) {
            HWFaceCommonUtil.sharePut("HWFACE_MEETING_CHECK_ROLE", role);
            start();
            main.findViewById(R.id.ll_main_work).performClick();
            Waits.idle(100);
            GridView meeting = main.findViewById(R.id.meeting_grid_view);
            // Asks the adapter for a new view of item 0 rather than reading a laid-out child of
            // the grid.
            ImageView icon = meeting.getAdapter().getView(0, null, meeting).findViewById(R.id.grid_view_icon);
            assertEquals(role == 1 ? R.drawable.meeting_sign : R.drawable.meeting_sign_no,
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertPage(click(R.id.invest_grid_view, 1), "/visitorsRecord");
        assertPage(click(R.id.meeting_grid_view, 0), "/meetingSign");
        Intent page = click(R.id.other_grid_view, 1);
        assertPage(page, "/contacts");

        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // The loaded URL is the stored ATTEND_URL followed by the route and a token query, with
        // one slash between manage and contacts.
        assertEquals(base + "/manage/contacts?token=tok", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void clockInOpensFaceScreen() throws Exception {
        grant();
        // Both picture fields are present, so the clock-in saves them under the standard and mask
        // photo paths.
        answers.put("getEmployeeFeaturePicToMobi", "{\"code\":0,\"result\":{\"picStr\":\"U1RE\",\"picMaskStr\":\"TUFTSw==\"}}");
        answers.put("geocoder", "{\"result\":{\"formatted_address\":\"北京市东城区\"},\"status\":\"0\"}");
        answers.put("checkLocation.do", "{\"success\":true,\"code\":0}");
        start();
        tap();
        Waits.until(() -> new File(Const.MASK_PHOTO_PATH).exists());
        // The saved files hold the same text as the JSON fields, not decoded bytes.
        assertEquals("U1RE", TextUtil.readStringFromFilePath(Const.STANDARD_PHOTO_PATH));
        assertEquals("TUFTSw==", TextUtil.readStringFromFilePath(Const.MASK_PHOTO_PATH));
        // The picture request carries the token and picType=1, accepted in either order.
        assertTrue(request("getEmployeeFeaturePicToMobi.do?").getRequestLine().matches(".*(token=tok.*picType=1|picType=1.*token=tok).*"));

        // The face screen starts only after a fix arrives; its extras carry the fix's coordinates
        // as strings with the same digits.
        fix(39.9087, 116.3975);
        Waits.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent face = shadowOf(main).getNextStartedActivity();
        assertEquals(FaceDetectActivity.class.getName(), face.getComponent().getClassName());
        assertEquals("北京市东城区", face.getStringExtra("address"));
        assertEquals("116.3975", face.getStringExtra("lng"));
        assertEquals("39.9087", face.getStringExtra("lat"));

        RecordedRequest geo = request("geocoder");
        assertTrue(geo.getRequestLine().startsWith("GET http://api.tianditu.gov.cn/geocoder?"));
        // postStr is matched in its URL-encoded form exactly as sent, with lat before lon and ver
        // 1.
        assertTrue(geo.getRequestLine().contains("postStr=%7B%22lat%22%3A39.9087%2C%22lon%22%3A116.3975%2C%22ver%22%3A1%7D"));
        String form = request("checkLocation.do").getBody().readUtf8();
        // The location check is a form POST carrying the geocoded address as gps, matched by its
        // encoded prefix only, together with lat, lng and the token.
        assertTrue(form, form.contains("gps=%E5%8C%97") && form.contains("lat=39.9087") && form.contains("lng=116.3975")
                && form.contains("token=tok"));
        // The button is enabled again after the face screen has been started.
        assertTrue(clock.isEnabled());
    }

    @Test
    public void clockInStopsBeforeLocation() throws Exception {
        start();
        // No permissions are granted yet, so a tap must make a new permission request; a different
        // request object proves it.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        tap();
        assertNotSame(asked, shadowOf(main).getLastRequestedPermission());
        assertTrue(clock.isEnabled());

        grant();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network the tap stops with a dialog and the button comes back.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap();
        assertEquals("当前网络不可用，请检查网络", message());
        assertTrue(clock.isEnabled());

        shadowOf(cm).setActiveNetworkInfo(net);
        // "drop" makes the picture download fail at the socket, which shows the connect-server
        // toast.
        answers.put("getEmployeeFeaturePicToMobi", "drop");
        tap();
        Waits.until(() -> main.getString(R.string.err_connect_server).equals(ShadowToast.getTextOfLatestToast()));
        // A successful answer with null pictures means no face is registered: the toast says so
        // and nothing is saved.
        answers.put("getEmployeeFeaturePicToMobi", "{\"code\":0,\"result\":{\"picStr\":null,\"picMaskStr\":null}}");
        tap();
        Waits.until(() -> "未注册，请先注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(Const.STANDARD_PHOTO_PATH).exists());
        assertTrue(clock.isEnabled());

        // A saved standard photo skips the download; seen is cleared so request() can prove no
        // picture call was made.
        FileUtil.writeToFile("U1RE", Const.STANDARD_PHOTO_PATH, false);
        // With GPS off, a tap opens the location source settings, leaves no dialog showing and
        // re-enables the button; a second tap does the same again.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        seen.clear();
        tap();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(request("getEmployeeFeaturePicToMobi"));
        assertTrue(clock.isEnabled() && !ShadowDialog.getLatestDialog().isShowing());
        tap();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void checkLocationAnswers() {
        grant();
        FileUtil.writeToFile("U1RE", Const.STANDARD_PHOTO_PATH, false);
        answers.put("geocoder", "{\"result\":{\"formatted_address\":\"北京市东城区\"},\"status\":\"0\"}");
        start();
        // Geocoder failures: a dropped connection shows the locating error dialog, while status 1
        // shows the JSON error toast and is waited on by that toast alone.
        String[][] geocoder = {{"drop", main.getString(R.string.err_locating)}, {"{\"status\":\"1\"}", null}};
        for (String[] g : geocoder) {
            answers.put("geocoder", g[0]);
            // Remembers the newest dialog so a new one can be told apart from those left by
            // earlier cases.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            tap();
            fix(39.9087, 116.3975);
            Waits.until(() -> clock.isEnabled() && (g[1] == null
                    ? main.getString(R.string.err_json).equals(ShadowToast.getTextOfLatestToast()) : ShadowAlertDialog.getLatestAlertDialog() != before));
            if (g[1] != null) assertEquals(g[1], message());
        }
        answers.put("geocoder", "{\"result\":{\"formatted_address\":\"北京市东城区\"},\"status\":\"0\"}");
        // Location-check answers and the dialog text each must produce. Codes -1 and 3 give the
        // connect-server error, 1 out of range, 2 no authority and -6 token obsolete. An empty
        // body gives the JSON error, and for the cut-off body only the button coming back is
        // awaited.
        String[][] cases = {{"{\"success\":false,\"code\":-1}", main.getString(R.string.err_connect_server)},
                {"{\"success\":false,\"code\":3}", main.getString(R.string.err_connect_server)},
                {"{\"success\":", null},
                {"{\"success\":false,\"code\":1}", main.getString(R.string.err_out_of_range)},
                {"{\"success\":false,\"code\":2}", main.getString(R.string.err_no_authority)},
                {"", main.getString(R.string.err_json)},
                {"{\"success\":false,\"code\":-6}", main.getString(R.string.err_token_obsolete)}};
        for (String[] c : cases) {
            answers.put("checkLocation.do", c[0]);
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            tap();
            fix(39.9087, 116.3975);
            Waits.until(() -> (c[1] == null || ShadowAlertDialog.getLatestAlertDialog() != before) && clock.isEnabled());
            if (c[1] != null) assertEquals(c[1], message());
        }
        // The last case leaves the token-obsolete dialog; its positive button restarts
        // MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Waits.idle(100);
        Intent relogin = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relogin.getComponent().getClassName());
        assertTrue((relogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void satelliteEventsGeocodeOncePerAttempt() throws Exception {
        grant();
        FileUtil.writeToFile("U1RE", Const.STANDARD_PHOTO_PATH, false);
        answers.put("geocoder", "{\"result\":{\"formatted_address\":\"北京市东城区\"},\"status\":\"0\"}");
        answers.put("checkLocation.do", "{\"success\":true,\"code\":0}");
        start();
        // the network fix is newer than the GPS one; later it is gone and only the older GPS fix is left
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(LocationManager.GPS_PROVIDER, 39.1, 60000));
        // The GPS fix is one minute old at 39.1, and the network fix is brand new at 39.2.
        shadowOf(locations()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(LocationManager.NETWORK_PROVIDER, 39.2, 0));
        // The first attempt picks the newer network fix, 39.2. Once that fix is removed at the end
        // of the loop, the second attempt falls back to the GPS fix, 39.1.
        for (String lat : new String[]{"39.2", "39.1"}) {
            tap();
            // Two satellite events per tap must still lead to a single face screen.
            satellites();
            satellites();
            Waits.until(() -> shadowOf(main).peekNextStartedActivity() != null);
            assertEquals(lat, shadowOf(main).getNextStartedActivity().getStringExtra("lat"));
            // A real sleep plus an idle gives any second handler time to start another activity,
            // which must not happen.
            Thread.sleep(300);
            Waits.idle(100);
            assertNull(shadowOf(main).getNextStartedActivity());
            shadowOf(locations()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        }
        // One geocoder request per attempt, two attempts in all.
        assertEquals(2, seen.stream().filter(r -> r.getRequestLine().contains("geocoder")).count());
    }
}
