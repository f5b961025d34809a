package com.valrelin.marriagevideomaker.slideshow.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.valrelin.marriagevideomaker.slideshow.activity.PreviewActivity;
import com.valrelin.marriagevideomaker.slideshow.data.ImageData;

import java.io.File;

public class FileUtils {
    // a picture back from the photo editor, on its way into the selection
    public static ImageData tempImageData;

    // the folder of one transition's frames in a render folder
    public static File MakImageDir(String parentDir, int index) {
        File dir = new File(parentDir, String.format(java.util.Locale.ENGLISH, "transition_%03d", index));
        dir.mkdirs();
        return dir;
    }

    // removes a deleted video's row from the media index
    public static void DeleteVideo(Context context, String path) {
        try {
            context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Media.DATA + " = ?", new String[]{path});
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    // deletes a render folder's frames: the given folder, or the last render's when it is null
    public static void clearTempData(Context context, String folder) {
        if (folder == null)
            folder = SharedPrefs.getInstance(context).getValue("key_save_last_render_folder", String.class);
        if (!folder.isEmpty())
            PreviewActivity.DeleteFile(new File(folder));
    }

    // the path when a file is there, else ""
    public static String CheckSongPath(String path) {
        return path != null && new File(path).isFile() ? path : "";
    }

    // the file behind a file: or media content: Uri, or null
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
