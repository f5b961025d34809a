/*
 * Static helpers for the slideshow: string keys shared with other code, a check of titles for
 * forbidden characters, accent-insensitive searching of music titles, millisecond-to-clock
 * formatting, reading a file's duration, dp and sp to pixel conversion, and rasterising drawables
 * to bitmaps. Nothing here keeps state between calls.
 */
package com.valrelin.marriagevideomaker.slideshow.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.valrelin.marriagevideomaker.slideshow.data.MusicData;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Utils {

    public static final String File_path = "File_path";
    public static final String action_not_enough_space_storage = "action_not_enough_space_storage";
    public static final String cancel_video = "cancel_video";
    public static final String action_faild_create_video = "action_faild_create_video";
    public static final String fail_stop_service = "fail_stop_service";
    public static final String Finish_create = "Finish_create";
    public static final String action_remove_image = "action_remove_image";
    public static final String extra_reload_image = "extra_reload_image";
    public static final String update_image = "update_image";
    public static final String action_change_theme = "action_change_theme";
    public static final String action_create_image_failed = "action_create_image_failed_v2";
    public static final String count_open_app = "count_open_app";
    /**
     * These are matched as plain substrings, not as regex, so "." and "\\" stand for the literal
     * characters.
     */
    public static final String[] SPECIAL_CHARACTERS = {"%", "/" ,"#","^",":","?",",","{","}","]","[","<",">","~","-","\\","."};

    /**
     * Returns true on the first forbidden character found; an empty title gives false, and a null
     * title throws NullPointerException.
     */
    public static boolean CheckSpecialCharacter(String title) {

        for (int i = 0; i < SPECIAL_CHARACTERS.length; i++) {
            if (title.contains(SPECIAL_CHARACTERS[i])){
                return true;
            }
        }
        return false;
    }

    public static String removeAccents(String input) {
        // NFD splits letters such as é into a base letter plus combining marks, which the pattern
        // then deletes. Đ and đ have no decomposition, so they are replaced by hand; for example,
        // "Đà Nẵng" becomes "Da Nang".
        String normalized = Normalizer.normalize(input, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(normalized).replaceAll("")
                .replaceAll("Đ", "D")
                .replaceAll("đ", "d");
    }
    /**
     * Both the query and each title are lowercased, then stripped of accents, before a substring
     * test, so "bai" matches "Bài". An empty query matches every entry. The result is a new list
     * in input order.
     */
    public static ArrayList<MusicData> filterMusicByTitle(List<MusicData> musicList, String query) {
        String normalizedQuery = removeAccents(query.toLowerCase());
        ArrayList<MusicData> filteredList = new ArrayList<>();

        for (MusicData music : musicList) {
            String Title = removeAccents(music.GetTitle().toLowerCase());
            if (Title.contains(normalizedQuery)) {
                filteredList.add(music);
            }
        }

        return filteredList;
    }
    /**
     * Splits milliseconds into hours, minutes and seconds, padding minutes and seconds to two
     * digits, with hours shown only when non-zero and never padded. For example, 3725000 gives
     * "1:02:05", and 65000 gives "01:05".
     */
    public static String ConvertToTime(long duration) {
        final long mSeconds = duration / 1000 % 60;
        final long mMinutes = duration / (60 * 1000) % 60;
        final long mHours = duration / (60 * 60 * 1000);

        String sumSeconds = String.valueOf(mSeconds);
        if (mSeconds < 10)
            sumSeconds = "0" + String.valueOf(mSeconds);
        String sumMinutes = String.valueOf(mMinutes);
        if (mMinutes < 10)
            sumMinutes = "0" + String.valueOf(mMinutes);
        String sumHours = String.valueOf(mHours);

        if (mHours > 0)
            return sumHours + ":" + sumMinutes + ":" + sumSeconds;
        return sumMinutes + ":" + sumSeconds;
    }


    /**
     * Returns -1 when the source cannot be opened or has no duration tag, because parseInt on a
     * null value throws and that exception is caught. The retriever is released in every case.
     */
    public static int GetMusicPathDuration(String musicpath) {
        int duration = -1;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
          retriever.setDataSource(musicpath);
          duration=  Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

        } catch (RuntimeException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return duration;
    }



    public static float dp2px(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        // The added 0.5 makes a later int cast round to the nearest pixel: at density 1.5, 15 dp
        // gives 22.5 + 0.5 = 23.
        return dp * scale + 0.5f;
    }

    public static float sp2px(Resources resources, float sp) {
        // scaledDensity includes the user's font size setting; unlike dp2px, no rounding offset is
        // added.
        final float scale = resources.getDisplayMetrics().scaledDensity;
        return sp * scale;
    }

    public static Bitmap getBitmap(Context context, @DrawableRes int vectorDrawableRes) {
        // AppCompatResources lets vector resources load on platform versions without native vector
        // support.
        return getBitmap(AppCompatResources.getDrawable(context, vectorDrawableRes));
    }

    /**
     * A BitmapDrawable hands back its own backing bitmap; vector drawables are rendered into a new
     * ARGB_8888 bitmap at their intrinsic size. Any other type, or a null drawable, throws
     * IllegalArgumentException.
     */
    public static Bitmap getBitmap(Drawable vectorDrawable) {
        Bitmap bitmap = null;
        if (vectorDrawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) vectorDrawable;
            return bitmapDrawable.getBitmap();
        } else if (vectorDrawable instanceof VectorDrawableCompat || vectorDrawable instanceof VectorDrawable) {
            bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                    vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            vectorDrawable.draw(canvas);

        } else {
            throw new IllegalArgumentException("unsupported drawable type");
        }

        return bitmap;
    }

}
