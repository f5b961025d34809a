/*
 * Runs the slideshow engine in-process. ImageCreatorService renders transition frames for three
 * selected pictures into MyApplication.videoImages, and CreateVideoService turns those frames and
 * the chosen music into a video in GeneralValues.GetSlideshow(). Both services are built by
 * Robolectric, and their onHandleIntent is called through Device.inBackground. Results are read
 * from the frame list, from media lengths, and from the "Finish_create" and
 * "action_faild_create_video" broadcasts gathered in broadcasts. STOP in SharedPrefs is set to 0
 * before each export.
 */
package com.valrelin.marriagevideomaker.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.valrelin.marriagevideomaker.Device;
import com.valrelin.marriagevideomaker.GeneralValues;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.slideshow.data.ImageData;
import com.valrelin.marriagevideomaker.slideshow.utils.AppUtils;
import com.valrelin.marriagevideomaker.slideshow.utils.PrefUtils;
import com.valrelin.marriagevideomaker.slideshow.utils.SharedPrefs;
import com.valrelin.marriagevideomaker.slideshow.utils.SlideMusic;
import com.valrelin.marriagevideomaker.slideshow.utils.SlideMusicList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlideshowEngineTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MyApplication app;
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void threePictures() throws Exception {
        // MyApplication keeps static state between tests, so isBreak is reset and the music list
        // cleared first. The pictures are 360x240 in red, green and blue, selected in that order.
        app = MyApplication.MyApp();
        MyApplication.isBreak = false;
        SlideMusicList.SlideMusicData().ClearMusicList();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++)
            app.addSelectedImage(new ImageData(i, Device.picture(folder.newFile("p" + i + ".png"), 360, 240, colors[i]).getPath(), 0, null));
        // One receiver records both actions into broadcasts, which the tests then read.
        BroadcastReceiver record = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        app.registerReceiver(record, new IntentFilter("Finish_create"));
        app.registerReceiver(record, new IntentFilter("action_faild_create_video"));
    }

    // renders the frames of the theme as the preview and the export do
    private void render(THEMES theme) throws InterruptedException {
        // The theme is set on the app and saved in prefs; the service intent reads it back from
        // prefs, so both hold the same value.
        app.selected_theme = theme;
        PrefUtils.saveSelectedTheme(app, theme.toString());
        AppUtils.refreshCreationState(app);
        Intent intent = new Intent(app, ImageCreatorService.class).putExtra("selected_theme", PrefUtils.getSelectedTheme(app));
        ImageCreatorService service = Robolectric.buildService(ImageCreatorService.class, intent).create().get();
        Device.inBackground(() -> service.onHandleIntent(intent));
    }

    /**
     * Finds frame img11 of the given transition, e.g. 1 gives a path ending
     * "transition_001/img11.jpg", and fails the test when no frame matches.
     */
    private Bitmap middleFrame(int transition) {
        for (String frame : app.videoImages)
            if (frame.endsWith(String.format("transition_%03d/img11.jpg", transition)))
                return BitmapFactory.decodeFile(frame);
        throw new AssertionError("no middle frame");
    }

    @Test
    public void eachTransitionHasFiftyEntriesAndEachThemeItsOwnMiddleFrame() throws Exception {
        render(THEMES.Shine);
        assertTrue(ImageCreatorService.creationFinished);
        // Three pictures give two transitions of 50 frames each, 100 in all; transition 1 runs
        // from green to blue.
        assertEquals(100, app.videoImages.size());
        Bitmap circle = middleFrame(1);
        assertEquals(MyApplication.VIDEO_WIDTH, circle.getWidth());
        int size = circle.getWidth();
        // Shine shows the blue picture at the centre, while 97% across still shows green.
        assertTrue("the middle shows the next picture", Device.near(circle.getPixel(size / 2, size / 2), Color.BLUE));
        assertTrue("the sides still show the first", Device.near(circle.getPixel(size * 97 / 100, size / 2), Color.GREEN));

        render(THEMES.Slide);
        assertEquals(100, app.videoImages.size());
        Bitmap slide = middleFrame(1);
        // Slide leaves green at 14% across, while blue already fills 97% across, entering from the
        // right.
        assertTrue(Device.near(slide.getPixel(size * 14 / 100, size / 2), Color.GREEN));
        assertTrue("the next picture has come in from the right", Device.near(slide.getPixel(size * 97 / 100, size / 2), Color.BLUE));
    }

    private static Intent export(String name) {
        return new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, name);
    }

    @Test
    public void theVideoLastsAsItsPicturesWithTheChosenPartOfTheMusic() throws Exception {
        render(THEMES.Shine);
        app.SetVideoTime(1f);
        File song = Device.tone(folder.newFile("song.mp3"), 10);
        // With a video time of 1, the test expects 2.0 s of video. The music part from 2000 to
        // 5000 ms gives a 3.0 s audio file at AppUtils.audioPath.
        SlideMusicList.SlideMusicData().SetMusicData(new SlideMusic("song", song.getPath(), 2000, 5000));
        SharedPrefs.getInstance(app).putValue("STOP", 0);
        Intent intent = export("wedding.mp4");
        CreateVideoService service = Robolectric.buildService(CreateVideoService.class, intent).create().get();
        Device.inBackground(() -> service.onHandleIntent(intent));

        File video = new File(GeneralValues.GetSlideshow(), "wedding.mp4");
        assertEquals(2.0, Device.seconds(video, "v:0"), 0.1);
        assertTrue(Device.seconds(video, "a:0") > 1.5);
        assertEquals(3.0, Device.seconds(AppUtils.audioPath(app), "a:0"), 0.1);
        // Exactly one broadcast, Finish_create, naming the video's path in "File_path".
        assertEquals(1, broadcasts.size());
        assertEquals("Finish_create", broadcasts.get(0).getAction());
        assertEquals(video.getPath(), broadcasts.get(0).getStringExtra("File_path"));
    }

    @Test
    public void aPictureThatDoesNotLoadIsLeftOutAndTheFramesStillEnd() throws Exception {
        // The third picture is overwritten with text, so it cannot be decoded; only the
        // red-to-green transition is rendered, 50 frames.
        Files.write(new File(app.GetSelectedImage().get(2).imagePath).toPath(), "not a picture".getBytes());
        render(THEMES.Shine);
        assertTrue(ImageCreatorService.creationFinished);
        assertEquals("the first transition alone", 50, app.videoImages.size());
    }

    @Test
    public void musicThatCanNotBeCutEndsTheRunAsFailed() throws Exception {
        render(THEMES.Shine);
        // broken.mp3 is an empty file from the temporary folder, so the music cut fails; the run
        // must broadcast the failure and leave no video.
        SlideMusicList.SlideMusicData().SetMusicData(new SlideMusic("song", folder.newFile("broken.mp3").getPath(), 0, 5000));
        SharedPrefs.getInstance(app).putValue("STOP", 0);
        Intent intent = export("failed.mp4");
        CreateVideoService service = Robolectric.buildService(CreateVideoService.class, intent).create().get();
        Device.inBackground(() -> service.onHandleIntent(intent));
        assertEquals("action_faild_create_video", broadcasts.get(0).getAction());
        assertFalse(new File(GeneralValues.GetSlideshow(), "failed.mp4").exists());
    }

    @Test
    public void settingStopDuringTheRunCancelsItWithoutAVideo() throws Exception {
        render(THEMES.Shine);
        // The progress receiver sets STOP to 1 on the first video progress callback, and the run
        // must then end with neither a broadcast nor a file.
        app.SetVideoTime(20f);
        SharedPrefs.getInstance(app).putValue("STOP", 0);
        app.SetProgressReceiver(new OnProgressReceiver() {
            public void OnCreateImage(float per) {
            }

            public void OnCreateVideo(float per) {
                SharedPrefs.getInstance(app).putValue("STOP", 1);
            }

            public void onPathReady(String videoPath) {
            }
        });
        Intent intent = export("cancelled.mp4");
        CreateVideoService service = Robolectric.buildService(CreateVideoService.class, intent).create().get();
        Device.inBackground(() -> service.onHandleIntent(intent));
        assertFalse(new File(GeneralValues.GetSlideshow(), "cancelled.mp4").exists());
        assertTrue(broadcasts.isEmpty());
    }
}
