/*
 * Holds app-wide state for the slideshow editor: a static self-reference set in onCreate, cache
 * directory paths, a bitmap cache, and the user's current image, music, theme, frame and timing
 * choices. onCreate must run before any static path, MainBitmap or MyApp() is read, since they are
 * assigned only there. It also starts Firebase Remote Config with local defaults and constructs
 * AppOpenManager. Selected images are kept in one list whose entries carry a count that add and
 * remove adjust.
 */
package com.valrelin.marriagevideomaker;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.LruCache;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.valrelin.marriagevideomaker.slideshow.OnProgressReceiver;
import com.valrelin.marriagevideomaker.slideshow.THEMES;
import com.valrelin.marriagevideomaker.slideshow.data.ImageData;
import com.valrelin.marriagevideomaker.slideshow.data.MusicData;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends Application {
    public static FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Starts at Integer.MAX_VALUE; nothing in this class lowers it.
     */
    public int imageLimit = Integer.MAX_VALUE;
    public ArrayList<String> videoImages = new ArrayList<>();
    public THEMES selected_theme = null;
    public static boolean ThemeChange = false;
    public boolean selectmusic=false;
    /**
     * Output size defaults to 720 by 720; the fields are static and non-final, so a change
     * anywhere applies to every later reader.
     */
    public static int VIDEO_WIDTH =720;
    public static int VIDEO_HEIGHT =720;
    public static LruCache<String, Bitmap> MainBitmap;
    public static final boolean isDebugBuild = false;
    public static String template_path, frame_path, watermark_path, music_temp_path, extractmusic, video_temp_path,crop_path,image_temp_path;
    private OnProgressReceiver progress_receiver;
    /**
     * video_time starts at 2 and video_frame at -1 until set through their setters.
     */
    private float video_time = 2;
    private int video_frame = -1;
    private int frame_position = 0,theme_position=0;
    private MusicData musicData = null;
    private final ArrayList<ImageData> SelectedImage = new ArrayList<>();
    public static boolean isPaused = false;
    /**
     * Assigned in onCreate; MyApp returns null if called before the Application has been created.
     */
    private static MyApplication myapp;
    public static MyApplication MyApp() {
        return myapp;
    }
    public static boolean isBreak=false;
    public static boolean isActive=false;
    @Override
    public void onCreate() {
        super.onCreate();
        myapp = this;
        selected_theme = THEMES.Shine;
        Fresco.initialize(this);
        // The extraction folder lives in public Music storage, unlike the other paths, which come
        // from GeneralValues.GetCacheDirPath, and it is not created here.
        extractmusic = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + File.separator + "Extract Music";
        template_path = GeneralValues.GetCacheDirPath(MyApplication.this, "video_template");
        // Each cache folder is created, with any missing parents, only when it does not yet exist;
        // the same check repeats for the six folders below.
        if (!new File(template_path).exists())
            new File(template_path).mkdirs();

        frame_path = GeneralValues.GetCacheDirPath(this, "frame");
        if (!new File(frame_path).exists())
            new File(frame_path).mkdirs();
        image_temp_path = GeneralValues.GetCacheDirPath(this, "image_temp");
        if (!new File(image_temp_path).exists())
            new File(image_temp_path).mkdirs();

        watermark_path = GeneralValues.GetCacheDirPath(this, "watermark");
        if (!new File(watermark_path).exists())
            new File(watermark_path).mkdirs();

        crop_path = GeneralValues.GetCacheDirPath(this, "Crop_Image");
        if (!new File(crop_path).exists())
            new File(crop_path).mkdirs();

        video_temp_path = GeneralValues.GetCacheDirPath(this, "video_temp");
        if (!new File(video_temp_path).exists())
            new File(video_temp_path).mkdirs();

        music_temp_path = GeneralValues.GetCacheDirPath(this, "music_temp");
        if (!new File(music_temp_path).exists())
            new File(music_temp_path).mkdirs();

        try {
            // maxMemory is in bytes, so dividing by 1024 gives kilobytes and an eighth of that
            // becomes the cache capacity; a 256 MB heap gives 262144 and a capacity of 32768.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = maxMemory / 8;
            MainBitmap = new LruCache<String, Bitmap>(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Allows a new fetch after as little as 3 seconds; the XML defaults apply until fetched
        // values are activated.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // fetchAndActivate already activates on success; the callback then calls activate once
        // more.
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    firebaseRemoteConfig.activate();
                }
            }
        });
        // The instance is constructed but not kept in a field here; what it registers is up to
        // AppOpenManager.
        new AppOpenManager(this);
    }

    /**
     * Chooses PREFER or ON from preferExtensionDecoders only when extensions are enabled; since
     * isExtensionEnabled returns false here, the mode resolves to OFF.
     */
    public RenderersFactory createRenderersFactory(boolean preferExtensionDecoders) {
        @DefaultRenderersFactory.ExtensionRendererMode
        int extensionRendererMode = isExtensionEnabled()
                ? (preferExtensionDecoders
                ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
        DefaultRenderersFactory drf = new DefaultRenderersFactory(this);
        drf.setExtensionRendererMode(extensionRendererMode);
        return drf;
    }

    public boolean isExtensionEnabled() {
        return false;
    }

    public Bitmap GetBitmap(String key) {
        return MainBitmap.get(key);
    }

    /**
     * Replaces the contents in place, so lists obtained from GetSelectedImage stay valid;
     * countselectimage on the images is not changed.
     */
    public void SetSelectedImage(ArrayList<ImageData> images) {
        SelectedImage.clear();
        SelectedImage.addAll(images);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public MusicData getMusicData() {
        return musicData;
    }

    public OnProgressReceiver GetProgressReceiver() {
        return this.progress_receiver;
    }

    public void SetFramePosition(int position) {
        this.frame_position = position;
    }

    public int GetFramePosition() {
        return this.frame_position;
    }

    public void SetThemePosition(int position) {
        this.theme_position = position;
    }

    public int GetThemePosition() {
        return this.theme_position;
    }

    public void SetVideoTime(float time) {
        this.video_time = time;
    }

    public float GetVideoTime() {
        return this.video_time;
    }

    public void SetVideoFrame(int position) {
        this.video_frame = position;
    }

    public int GetVideoFrame() {
        return this.video_frame;
    }

    /**
     * Returns the live list, not a copy, so callers' changes alter the shared selection.
     */
    public ArrayList<ImageData> GetSelectedImage() {
        return SelectedImage;
    }

    /**
     * Assigns a new list, so any reference to the previous videoImages keeps the old contents.
     */
    public void DefineArrayListOfSelectedImage() {
        videoImages=new ArrayList<>();
    }

    public void setMusicData(MusicData musicData) {
        // Setting music also resets selectmusic to false.
        selectmusic=false;
        this.musicData = musicData;
    }

    /**
     * The same ImageData may be added more than once; countselectimage goes up with each add and
     * down with each RemoveImage.
     */
    public void addSelectedImage(ImageData imageData) {
        SelectedImage.add(imageData);
        imageData.countselectimage++;
    }

    public void RemoveImage(int position) {
        // Positions at or past the end are ignored; a negative position is not checked, and
        // ArrayList.remove throws for it.
        if (position < SelectedImage.size()) {
            ImageData data = SelectedImage.remove(position);
            data.countselectimage--;
        }
    }

    public void clearSelectedImages() {
        // Empties both lists without decrementing countselectimage, then asks the JVM to run
        // garbage collection.
        videoImages.clear();
        GetSelectedImage().clear();
        System.gc();
    }

    public void SetProgressReceiver(OnProgressReceiver progress_receiver) {
        this.progress_receiver = progress_receiver;
    }
}
