package com.valrelin.marriagevideomaker;

import android.app.Application;

// Holds the app-open ad. No ad service fills one here (see the ads stand-in in stubs/),
// so there is never an ad to show; screens clear both fields before they open another app.
public class AppOpenManager {
    public static boolean isShowingAd = false;
    public static Object appOpenAd = null;

    public AppOpenManager(Application application) {
    }
}
