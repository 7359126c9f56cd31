/*
 * Drives MainActivity under Robolectric to check three things: the bottom menu, the page each
 * login module type opens on, and the permission prompt that should appear only once. Each test
 * stores its settings through HWFaceCommonUtil before building the activity with setup(). The
 * activity then reads those values on its first launch. Waits.reset runs before every test.
 */
package com.jalmetor.facekey.main;

import android.view.View;
import android.widget.TextView;

import com.jalmetor.facekey.R;
import com.jalmetor.facekey.Waits;
import com.jalmetor.facekey.checkWork.utils.HWFaceCommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void reset() {
        Waits.reset();
    }

    /**
     * Stores the module type and a server address, then takes the activity through create, start
     * and resume. The closing test skips this helper and stores only the address.
     */
    private MainActivity start(int moduleType) {
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_MODULE_TYPE", moduleType);
        // A logged-in user has a server address; nothing listens on this port.
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_IP", "127.0.0.1");
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_PORT", "9");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void tabsSwitchPagesAndColourTheirButton() {
        MainActivity activity = start(0);
        assertEquals(View.VISIBLE, activity.ll_menu.getVisibility());
        assertEquals(0, activity.viewPager.getCurrentItem());
        // Both colours come from resources, so the asserts follow the colour definitions rather
        // than fixed numbers.
        int selected = activity.getResources().getColor(R.color.bottom_menu_text);
        int unselected = activity.getResources().getColor(R.color.unselected_color);
        activity.findViewById(R.id.ll_main_work).performClick();
        // The page index and colours are read only after Waits.idle has run following the click.
        Waits.idle(10);
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(selected, ((TextView) activity.findViewById(R.id.tv_main_work)).getCurrentTextColor());
        // Only the tab just clicked takes bottom_menu_text; the home tab, no longer selected,
        // takes unselected_color.
        assertEquals(unselected, ((TextView) activity.findViewById(R.id.tv_main_home)).getCurrentTextColor());
        activity.findViewById(R.id.ll_main_my).performClick();
        Waits.idle(10);
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertEquals(selected, ((TextView) activity.findViewById(R.id.tv_main_my)).getCurrentTextColor());
    }

    @Test
    public void moduleTypeOneShowsOnlyMyWithTheMenuHidden() {
        MainActivity activity = start(1);
        // Module type 1 hides the menu and opens on index 2, the same page the third tab selects
        // in the previous test.
        assertEquals(View.GONE, activity.ll_menu.getVisibility());
        assertEquals(2, activity.viewPager.getCurrentItem());
    }

    @Test
    public void permissionPromptsComeOnce() {
        start(0);
        Waits.idle(1000);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // The first launch shows a dialog within the wait and stores show_pop as true.
        assertTrue(HWFaceCommonUtil.shareGetBoolean("show_pop"));
        // Clearing the dialog shadow here means the null check below sees only dialogs from the
        // second launch, which starts with show_pop already set.
        ShadowAlertDialog.reset();
        start(0);
        Waits.idle(1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void closingWithinTheFirstSecondShowsNoPrompt() {
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_IP", "127.0.0.1");
        HWFaceCommonUtil.sharePut("HWFACE_LOGIN_PORT", "9");
        // The activity is destroyed straight after setup. The wait of 1000 afterwards shows that
        // no dialog turns up later for the gone activity.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        Waits.idle(1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
