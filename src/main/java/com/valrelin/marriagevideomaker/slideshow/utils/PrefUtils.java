/*
 * Reads and writes the chosen theme's name through the SharedPrefs singleton, falling back to
 * Shine when none is saved. putString stores any string under any key.
 */
package com.valrelin.marriagevideomaker.slideshow.utils;

import android.content.Context;

import com.valrelin.marriagevideomaker.slideshow.THEMES;

public class PrefUtils {
    private static final String SELECTED_THEME = "selected_theme";

    public static String getSelectedTheme(Context context) {
        // The default is the enum constant's name, which THEMES.valueOf can turn back into the
        // constant.
        return SharedPrefs.getInstance(context).getValueOrDefault(SELECTED_THEME, String.class, THEMES.Shine.toString());
    }

    public static void saveSelectedTheme(Context context, String theme) {
        SharedPrefs.getInstance(context).putValue(SELECTED_THEME, theme);
    }

    public static void putString(Context context, String key, String value) {
        SharedPrefs.getInstance(context).putValue(key, value);
    }
}
