/*
 * Gathers app-wide values: mutable screen and version globals, storage paths fixed at class load,
 * the runtime permission list, and parallel arrays describing each menu grid and list. Each grid's
 * icon, text and URL arrays line up by index, so item i takes all three of its values from
 * position i.
 */
package com.jalmetor.facekey.main.constant;

import android.Manifest;
import android.os.Environment;

import com.jalmetor.facekey.R;

public class Const {
    /** Newest version reported by the server, e.g. "V1.2.3". */
    public static String LAST_VERSION;
    /**
     * Mutable statics that stay 0 until some code assigns them, so reading them earlier gives a
     * zero size.
     */
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    /**
     * Built once when the class loads from the external storage root, so every path below shares
     * the same "/facekey" base.
     */
    public static final String IMAGE_SAVE_PATH = Environment.getExternalStorageDirectory() + "/facekey/image";
    public static final String DATA_SAVE_PATH = Environment.getExternalStorageDirectory() + "/facekey/data";
    /**
     * Both photo paths sit inside IMAGE_SAVE_PATH and name text files, not image files.
     */
    public static final String STANDARD_PHOTO_PATH = IMAGE_SAVE_PATH + "/standard_base64.txt";
    public static final String MASK_PHOTO_PATH = IMAGE_SAVE_PATH + "/mask_base64.txt";

    public static final String[] stores = {"com.huawei.appmarket", "com.xiaomi.market", "com.oppo.market",
            "com.bbk.appstore", "com.tencent.android.qqdownloader"};
    public static final String tianKey = "YOUR_TIANDITU_KEY";

    /**
     * Camera plus both location permissions, in one array so they can be requested together.
     */
    public static final String[] REQUEST_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    // Index 2 is the monthly report, open to leaders only.
    public static final int[] ATTEND_GRID_VIEW_ICON = {R.drawable.attend_record, R.drawable.attend_apply,
            R.drawable.attend_month_report, R.drawable.attend_rule};
    /**
     * The TEXT arrays hold string resource ids, not strings, so they must be resolved, for example
     * with getString, before building a GridViewItemBean(int, String).
     */
    public static final int[] ATTEND_GRID_VIEW_TEXT = {R.string.attend_record_text, R.string.attend_apply_text,
            R.string.attend_month_report_text, R.string.attend_rule_text};
    /**
     * Each route starts with "/", which WebActivity strips before appending it to ATTEND_URL; keep
     * that leading slash when adding routes.
     */
    public static final String[] ATTEND_GRID_VIEW_URL = {"/attendRecord", "/attendApply", "/monthReport",
            "/attendRule"};

    public static final int[] INVEST_GRID_VIEW_ICON = {R.drawable.invest_appointment, R.drawable.invest_record};
    public static final int[] INVEST_GRID_VIEW_TEXT = {R.string.invest_appointment_text, R.string.invest_record_text};
    public static final String[] INVEST_GRID_VIEW_URL = {"/surveyedPeople", "/visitorsRecord"};

    public static final int[] MEETING_GRID_VIEW_ICON = {R.drawable.meeting_sign, R.drawable.meeting_record};
    /**
     * A second icon set for the same two meeting items in the same order, so it must match
     * MEETING_GRID_VIEW_TEXT in length.
     */
    public static final int[] MEETING_GRID_VIEW_ICON_NO = {R.drawable.meeting_sign_no, R.drawable.meeting_record_no};
    public static final int[] MEETING_GRID_VIEW_TEXT = {R.string.meeting_sign_text, R.string.meeting_record_text};
    public static final String[] MEETING_GRID_VIEW_URL = {"/meetingSign", "/meetingRecord"};

    public static final int[] OTHER_GRID_VIEW_ICON = {R.drawable.other_notice, R.drawable.other_contacts};
    public static final int[] OTHER_GRID_VIEW_TEXT = {R.string.other_notice_text, R.string.other_contacts_text};
    public static final String[] OTHER_GRID_VIEW_URL = {"/notice", "/contacts"};

    // 0 intercom records, 1 my face, 2 settings, 3 about.
    public static final int[] LIST_VIEW_ICON = {R.drawable.list_intercom, R.drawable.list_face,
            R.drawable.list_settings, R.drawable.list_about};
    /**
     * The list has no URL array; its four entries line up with LIST_VIEW_ICON by index.
     */
    public static final int[] LIST_VIEW_TEXT = {R.string.list_intercom_text, R.string.list_face_text,
            R.string.list_settings_text, R.string.list_about_text};
}
