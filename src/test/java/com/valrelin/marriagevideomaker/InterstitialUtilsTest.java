/*
 * Checks that every InterstitialUtils request ends in onAdClosed, both when the load gets no fill
 * and when the last ad is still inside its interval. The two requests share static state, so their
 * order matters: the singleton is cleared before the first, and mAdsLoadTime is set to now before
 * the second.
 */
package com.valrelin.marriagevideomaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialUtilsTest {

    /**
     * Appends one word per callback in call order, so a single string comparison checks both which
     * callbacks ran and their sequence.
     */
    static class Calls implements InterstitialUtils.AdsCallback {
        String log = "";

        public void onAdClosed() { log += "closed "; }
        public void onAdFailed() { log += "failed "; }
        public void onAdLoaded() { log += "loading "; }
        public void onAdShow() { log += "show "; }
    }

    @Test
    public void withNoFillEveryCallEndsInOnAdClosed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing the cached instance keeps state from an earlier test out of InterstitialKey().
        InterstitialUtils.mInterstitialUtils = null;

        Calls first = new Calls();
        InterstitialUtils.InterstitialKey().Installation(activity, first, true, false);
        assertEquals("loading ", first.log);
        // The failed load arrives only when the main looper runs, which is why the log reads just
        // "loading " before this line.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("loading failed closed ", first.log);

        // an ad was shown a moment ago: inside the interval the screen opens at once
        InterstitialUtils.mAdsLoadTime = System.currentTimeMillis();
        Calls inside = new Calls();
        InterstitialUtils.InterstitialKey().Installation(activity, inside, true, false);
        assertEquals("closed ", inside.log);
    }
}
