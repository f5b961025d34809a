/*
 * Drives MainActivity's buttons and its back-press dialog, and reads the intent that each click
 * starts. Every click goes through click(), which runs the main looper before reading, because a
 * screen opens only after the interstitial callback has run. The back-press test relies on order:
 * the first dialog is answered with rate, the second with ask later.
 */
package com.valrelin.marriagevideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.valrelin.marriagevideomaker.message.CategoryActivity;
import com.valrelin.marriagevideomaker.photoframe.ListFramesActivity;
import com.valrelin.marriagevideomaker.slideshow.activity.SelectImageActivity;
import com.valrelin.marriagevideomaker.slideshow.utils.SharedPrefs;
import com.valrelin.marriagevideomaker.templatevideomaker.ListTemplateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Idling runs posted work such as the ad callback. getNextStartedActivity also removes the
     * intent it returns, so each call sees only the intent from its own click.
     */
    private static Intent click(MainActivity home, int button) {
        home.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void eachFeatureOpensItsScreenOnceTheAdIsDone() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Buttons and screens are paired by index, so both arrays must keep the same length and
        // order. For example, index 3 pairs R.id.message with CategoryActivity.
        int[] buttons = {R.id.status_maker, R.id.slideshow_maker, R.id.photo_frame, R.id.message, R.id.ic_my_video};
        Class<?>[] screens = {ListTemplateActivity.class, SelectImageActivity.class, ListFramesActivity.class,
                CategoryActivity.class, MyVideoActivity.class};
        for (int i = 0; i < buttons.length; i++)
            assertEquals(screens[i].getName(), click(home, buttons[i]).getComponent().getClassName());
    }

    @Test
    public void shareRateAndTheOtherAppSendTheirIntents() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent share = click(home, R.id.ic_share_app);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is share_string followed directly by the package name, with nothing
        // between them.
        assertEquals(GeneralValues.share_string + GeneralValues.package_name, share.getStringExtra(Intent.EXTRA_TEXT));
        Intent rate = click(home, R.id.ic_rate_us);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(GeneralValues.package_name, rate.getDataString());
        assertEquals(GeneralValues.anniversary_package_name, click(home, R.id.videomakerads).getDataString());
    }

    @Test
    public void backAsksForARatingThatRateKeepsAndAskLaterClosesTheApp() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Rate starts a VIEW of package_name and stores app_rate as false. Because the default
        // passed is true, the assertion fails if nothing was written.
        assertEquals(GeneralValues.package_name, shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(SharedPrefs.getInstance(home).getValueOrDefault("app_rate", Boolean.class, true));
        assertFalse(home.isFinishing());

        // A second back press shows a new dialog; its neutral button must finish the activity that
        // rating left open.
        home.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
