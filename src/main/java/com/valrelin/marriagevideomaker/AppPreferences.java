/*
 * Keeps one app-wide instance that writes settings through the shared SharedPrefs singleton;
 * setAppRate stores the rating flag under "app_rate".
 */
package com.valrelin.marriagevideomaker;

import android.content.Context;

import com.valrelin.marriagevideomaker.slideshow.utils.SharedPrefs;

public class AppPreferences {

    private static AppPreferences instance = null;
    private final SharedPrefs prefs;

    private AppPreferences(Context context) {
        prefs = SharedPrefs.getInstance(context);
    }

    public static AppPreferences getInstance(Context context) {
        // Created on the first call; later calls return that instance and ignore the context they
        // pass.
        if (instance == null)
            instance = new AppPreferences(context);
        return instance;
    }

    public void setAppRate(boolean rate) {
        prefs.putValue("app_rate", rate);
    }
}
