package com.valrelin.marriagevideomaker.slideshow.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.valrelin.marriagevideomaker.GeneralValues;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.slideshow.ImageCreatorService;
import com.valrelin.marriagevideomaker.slideshow.data.AlbumData;
import com.valrelin.marriagevideomaker.slideshow.data.ImageData;
import com.valrelin.marriagevideomaker.slideshow.data.MusicData;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppUtils {

    // Movies/Marriage Slideshow Maker, which My Creations lists
    public static String GetSaveVideoFolderPath() {
        return GeneralValues.GetSlideshow().getAbsolutePath();
    }

    // made when the app starts
    public static File getMusicFolder(Context context) {
        return new File(MyApplication.music_temp_path);
    }

    // the chosen music's part, copied as it is: Matroska audio takes any codec
    public static File audioPath(Context context) {
        return new File(getMusicFolder(context), "slideshow_audio.mka");
    }

    // the chosen frame, laid over the video
    public static File framePath(Context context) {
        return new File(GeneralValues.GetFileDirPath(context), "frame.png");
    }

    // drops the frames of the last render before a new one starts
    public static void prepareImageFolder(Context context) {
        FileUtils.clearTempData(context, null);
    }

    // an export waits for frames rendered from now on
    public static void refreshCreationState(Context context) {
        ImageCreatorService.creationFinished = false;
    }

    // the pictures the photo editor saved for an earlier slideshow
    public static void DeleteEditImage(Context context) {
        File[] edited = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Edit Photo").listFiles();
        if (edited != null)
            for (File picture : edited)
                picture.delete();
    }

    // leaving the arrange screen keeps the selection for the select screen: nothing to record
    public static void trackBackPress(Activity activity) {
    }

    // the device's songs, by title
    public static List<MusicData> GetAllMusic(Context context) {
        List<MusicData> songs = new ArrayList<>();
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Audio.Media.DURATION + " > 0", null, MediaStore.Audio.Media.TITLE)) {
            while (cursor != null && cursor.moveToNext())
                songs.add(new MusicData(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3)));
        }
        return songs;
    }

    // the device's pictures by album (folder), newest first, each album's cover its newest picture
    public static List<AlbumData> GetAllAlbum(Context context) {
        Map<Long, AlbumData> albums = new LinkedHashMap<>();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED};
        try (Cursor cursor = context.getContentResolver().query(images, columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0), bucket = cursor.getLong(2), modified = cursor.getLong(4);
                String path = cursor.getString(1);
                AlbumData album = albums.get(bucket);
                if (album == null) {
                    album = new AlbumData(bucket, cursor.getString(3), path);
                    album.dateAdded = modified;
                    albums.put(bucket, album);
                }
                album.listimagebyalbum.add(new ImageData(id, path, modified, ContentUris.withAppendedId(images, id)));
            }
        }
        return new ArrayList<>(albums.values());
    }
}
