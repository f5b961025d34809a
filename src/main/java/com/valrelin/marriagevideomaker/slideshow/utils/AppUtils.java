package com.valrelin.marriagevideomaker.slideshow.utils;

import android.content.Context;

import com.valrelin.marriagevideomaker.GeneralValues;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.slideshow.ImageCreatorService;

import java.io.File;

public class AppUtils {

    // Movies/Marriage Slideshow Maker, which My Creations lists
    public static String GetSaveVideoFolderPath() {
        return GeneralValues.GetSlideshow().getAbsolutePath();
    }

    public static File getMusicFolder(Context context) {
        File folder = new File(MyApplication.music_temp_path);
        folder.mkdirs();
        return folder;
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
}
