/*
 * Holds app-wide state for picking gallery images and scaling previews. On creation it stores
 * itself in the static instance, initialises ResourceHandler, sets the Shine theme, and fills
 * per-bucket image lists from MediaStore when storage permission allows. Other code reads those
 * lists through getImagesInBucket, tracks picks in selectedItems, and calls setZoom to update the
 * shared static scale values. getImagesInBucket reads bucketImages without a null check, so
 * loadGalleryImages must have run first.
 */
package com.valrelin.marriagevideomaker.videomaker;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import androidx.multidex.MultiDex;

import d.i.a.c0.ImageCallback;
import d.i.a.c0.ThemeType;
import d.i.a.c0.m.GalleryImage;
import d.i.a.c0.m.AudioTrack;
import d.i.a.c0.p.ResourceHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class MyApplication extends Application {
    public static MyApplication instance;
    /**
     * Static and written only by setZoom, so every reader sees the values from the last zoom set
     * on any instance.
     */
    public static float scaleFactor, scaleOffset;
    public static int previewWidth = 480, previewHeight = 720;
    public static boolean isReady;
    public boolean loading = false;
    public HashMap<String, ArrayList<GalleryImage>> bucketImages;
    public ArrayList<String> bucketIds;
    public ImageCallback imageCallback;
    public int selectedIndex = Integer.MAX_VALUE;
    public ThemeType theme = null;
    public ArrayList<String> selectedPaths = new ArrayList<>();

    public int selectedPosition = -1;
    public final ArrayList<GalleryImage> selectedItems = new ArrayList<>();
    public AudioTrack selectionListener = null;

    public float zoom = 2f;
    public String currentBucketId = "";

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, before onCreate, makes classes in the secondary dex files loadable by
        // anything onCreate touches.
        MultiDex.install(base);
    }

    /**
     * Returns a fresh reversed copy, so a bucket stored as [a, b, c] comes back as [c, b, a] and
     * the stored list is left untouched; an unknown bucket gives an empty list.
     */
    public ArrayList<GalleryImage> getImagesInBucket(String bucketId) {
        ArrayList<GalleryImage> items = new ArrayList<>();
        if (bucketImages.get(bucketId) != null) {
            items.clear();
            items.addAll(bucketImages.get(bucketId));
            Collections.reverse(items);
        }
        return items;
    }

    // Picks the scale factor for the zoom level; the offset is zoom minus 22 steps of it
    public void setZoom(float zoom) {
        this.zoom = zoom;
        // Matches use exact float equality, so a value such as 1.2 or 8 falls through to 0.135.
        // For example, zoom 2 gives 0.06 and an offset of 2 - 1.32 = 0.68, while zoom 8 gives an
        // offset of 8 - 2.97 = 5.03.
        if (zoom == 1f || zoom == 1.5) {
            scaleFactor = 0.033f;
            scaleOffset = zoom - 22 * scaleFactor;
        }
        else if (zoom == 2f || zoom == 2.5) {
            scaleFactor = 0.06f;
            scaleOffset = zoom - 22 * scaleFactor;
        }
        else if (zoom == 3f || zoom == 3.5) {
            scaleFactor = 0.09f;
            scaleOffset = zoom - 22 * scaleFactor;
        }
        else if (zoom == 4f || zoom == 4.5 || zoom == 6 || zoom == 7)
        {
            scaleFactor = 0.12f;
            scaleOffset = zoom - 22 * scaleFactor;
        }
        else if (zoom == 5)
        {
            scaleFactor = 0.125f;
            scaleOffset = zoom - 22 * scaleFactor;
        } else {
            scaleFactor = 0.135f;
            scaleOffset = zoom - 22 * scaleFactor;
        }
    }

    public void loadGalleryImages() {
        bucketIds = new ArrayList<>();
        bucketImages = new HashMap<>();
        // Queries every external image with no filter, sorted by bucket display name in descending
        // order, so each bucket's rows arrive together.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
                        {MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns._ID,
                                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME
                                , MediaStore.MediaColumns.BUCKET_ID
                                , MediaStore.Images.ImageColumns.DATE_TAKEN},
                null, null, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int bname = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
                int bid = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID);
                int dt = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);

                // Taken from the first row before any filtering, so it can name a bucket that
                // holds only skipped GIFs.
                currentBucketId = cursor.getString(bid);

                do {
                    GalleryImage item = new GalleryImage();
                    String file = item.path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    // Inside a do-while, continue jumps to moveToNext, so the cursor still
                    // advances. A skipped row adds neither its bucket id nor an item.
                    if (file == null || file.endsWith(".gif")) continue;
                    String date_taken = cursor.getString(dt);
                    String b_name = cursor.getString(bname);
                    String b_id = cursor.getString(bid);
                    // The contains check keeps each id once, in the order it was first seen.
                    if (!bucketIds.contains(b_id))
                        bucketIds.add(b_id);

                    ArrayList<GalleryImage> items1 = bucketImages.get(b_id);
                    if (items1 == null) items1 = new ArrayList<>();


                    item.bucketName = b_name;
                    items1.add(item);

                    // Needed for a newly created list; for an existing list it stores the same
                    // reference again.
                    bucketImages.put(b_id, items1);
                } while (cursor.moveToNext());
            }
            // Closed only when the query returned a cursor.
            cursor.close();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ResourceHandler.init(this);
        theme = ThemeType.Shine;

        PreferenceManager.getDefaultSharedPreferences(this);

        // Gallery is loaded unless storage permission is still missing on Android 6.0+
        boolean fresh = false;
        // Only Android 6.0+ without WRITE_EXTERNAL_STORAGE skips loading, which leaves bucketIds
        // and bucketImages null until loadGalleryImages is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                fresh = true;
            }
        }
        if (!fresh) {
            loadGalleryImages();
        }
    }

    public  String getCurrentTheme() {
        // Reads the private "theme" preferences file and falls back to Shine's name; it ignores
        // the theme field.
        return getSharedPreferences("theme", Context.MODE_PRIVATE)
                .getString("current_theme", ThemeType.Shine.toString());
    }

    public void removeSelectedItem(int index) {
        if (index < selectedItems.size())
        {
            // Removes the item at that position and decrements its selectionCount in one step; an
            // index at or beyond the size does nothing.
            selectedItems.remove(index).selectionCount--;
        }
    }

    public void setSelectionListener(AudioTrack resultListener) {
        // Setting a new listener also clears the loading flag.
        loading = false;
        selectionListener = resultListener;
    }
}
