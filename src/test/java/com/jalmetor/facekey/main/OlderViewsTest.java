/*
 * Tests older pieces of the UI. It checks that InvestFragment shows a saved background and reloads
 * it, and that its visitor buttons open web pages. It steps PasswordDialog through its pages. It
 * traces the divider lines GridViewAdapter draws by capturing drawLine calls on a custom Canvas
 * and turning each line into cell coordinates. Each test builds its own activity under Robolectric
 * after Waits.reset.
 */
package com.jalmetor.facekey.main;

import android.app.Activity;
import android.graphics.*;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.*;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.jalmetor.facekey.R;
import com.jalmetor.facekey.Waits;
import com.jalmetor.facekey.main.bean.GridViewItemBean;
import com.jalmetor.facekey.main.constant.Const;
import com.jalmetor.facekey.main.fragment.InvestFragment;
import com.jalmetor.facekey.main.widget.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;

import java.io.*;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OlderViewsTest {

    @Before
    public void reset() {
        Waits.reset();
    }

    private static void saveBackground(int width) throws IOException {
        // Writes a JPEG of the given width and a height of 20 into the image folder as bg.jpg, the
        // file the fragment's background is read from.
        try (FileOutputStream out = new FileOutputStream(Const.IMAGE_SAVE_PATH + "/bg.jpg")) {
            Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void investFragmentShowsItsBackgroundAndOpensTheVisitorPages() throws Exception {
        new File(Const.IMAGE_SAVE_PATH).mkdirs();
        saveBackground(30);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        InvestFragment fragment = new InvestFragment();
        // commitNow adds the fragment at once, so its view exists when the next line looks it up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ImageView bg = fragment.getView().findViewById(R.id.avatar_bg);
        // Glide fades from the placeholder into the file's picture.
        Waits.until(() -> bg.getDrawable() instanceof TransitionDrawable);
        assertTrue(((TransitionDrawable) bg.getDrawable()).getDrawable(1) instanceof GlideBitmapDrawable);
        // a background saved anew is read again when the page comes back
        Object first = bg.getDrawable();
        // The short sleep spaces the second save apart in time from the first before the file is
        // rewritten at width 40.
        Thread.sleep(20);
        saveBackground(40);
        host.getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
        host.getSupportFragmentManager().beginTransaction().show(fragment).commitNow();
        // Hiding and showing the fragment must start a new load. The check is that a new
        // transition drawable replaces the first.
        Waits.until(() -> bg.getDrawable() instanceof TransitionDrawable && bg.getDrawable() != first);
        String[] urls = {"/surveyedPeople", "/visitorsRecord"};
        int[] ids = {R.id.visitor_appointment, R.id.visitor_record};
        for (int i = 0; i < 2; i++) {
            fragment.getView().findViewById(ids[i]).performClick();
            ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
            assertEquals(WebActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(urls[i], started.intent.getStringExtra("url"));
            // Both buttons open WebActivity for a result with request code 1, each with its own
            // page path.
            assertEquals(1, started.requestCode);
            Waits.idle(10);
        }
    }

    @Test
    public void passwordDialogGoesThroughItsThreeSteps() {
        PasswordDialog.Builder builder = new PasswordDialog.Builder(Robolectric.setupActivity(Activity.class)).setWidth(600);
        PasswordDialog dialog = builder.build();
        dialog.show();
        Button ok = dialog.findViewById(R.id.dialog_ok_button);
        int[] layouts = {R.id.first_layout, R.id.second_layout, R.id.third_layout, R.id.fourth_layout, R.id.fifth_layout};
        // Each string marks which of the five layouts is visible at a step. For example, 01100
        // means the second and third layouts are visible. The assert message is the step string
        // followed by the index, such as 011001.
        String[] shown = {"10000", "01100", "00011"};
        for (int step = 0; step < 3; step++) {
            for (int i = 0; i < 5; i++) {
                assertEquals(shown[step] + i, shown[step].charAt(i) == '1', dialog.findViewById(layouts[i]).getVisibility() == View.VISIBLE);
            }
            assertEquals(step < 2 ? "下一步" : "确认", ok.getText().toString());
            ok.performClick();
        }
        // The third OK click, labelled as the confirm button, dismisses the dialog.
        assertFalse(dialog.isShowing());
        builder.build().show();
        // These asserts use the first dialog reference. They pass only if build() returns that
        // same dialog, reset to its first step.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.first_layout).getVisibility());
        dialog.findViewById(R.id.dialog_cancel_button).performClick();
        assertFalse(dialog.isShowing());
    }

    /** The lines a grid of the app's layouts draws, as x0,y0,x1,y1 in cells. */
    private static String gridLines(int layout, int gridId, int[] icons, int[] texts) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setContentView(layout);
        GridView grid = activity.findViewById(gridId);
        GridViewItemBean[] items = new GridViewItemBean[icons.length];
        for (int i = 0; i < items.length; i++) items[i] = new GridViewItemBean(icons[i], activity.getString(texts[i]));
        grid.setAdapter(new GridViewAdapter(activity, items));
        // Children only have a size after layout, so the cell width and height are read after the
        // idle.
        Waits.idle(100);
        int w = grid.getChildAt(0).getWidth(), h = grid.getChildAt(0).getHeight();
        List<String> lines = new ArrayList<>();
        grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                assertEquals(activity.getResources().getColor(R.color.grid_view_item_text), paint.getColor());
                // Endpoints are divided by the cell size and rounded. For example, the first
                // cell's right edge, from x = w at the top to x = w at the bottom of row 0, is
                // recorded as 1,0,1,1.
                lines.add(Math.round(x0 / w) + "," + Math.round(y0 / h) + "," + Math.round(x1 / w) + "," + Math.round(y1 / h));
            }
        });
        return lines.toString();
    }

    @Test
    public void gridViewsDrawTheirCellLines() {
        // A full row: a right and a bottom line a cell, the last column only a bottom line.
        assertEquals("[1,0,1,1, 0,1,1,1, 2,0,2,1, 1,1,2,1, 3,0,3,1, 2,1,3,1, 3,1,4,1]",
                gridLines(R.layout.fragment_home_new, R.id.grid_view, Const.ATTEND_GRID_VIEW_ICON, Const.ATTEND_GRID_VIEW_TEXT));
        // A partial last row: only right lines.
        assertEquals("[1,0,1,1, 2,0,2,1]",
                gridLines(R.layout.fragment_work, R.id.invest_grid_view, Const.INVEST_GRID_VIEW_ICON, Const.INVEST_GRID_VIEW_TEXT));
    }
}
