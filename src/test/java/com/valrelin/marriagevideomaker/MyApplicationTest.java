/*
 * Checks that the runner's application is the MyApplication named in the manifest and that MyApp()
 * returns that same instance. It also checks that the media folders exist beside the cache
 * directory, and that remote config answers from its XML defaults once the main looper has run the
 * fetch.
 */
package com.valrelin.marriagevideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.valrelin.marriagevideomaker.slideshow.THEMES;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startsFromTheManifestAndMakesItsFolders() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.MyApp());
        assertEquals(THEMES.Shine, app.selected_theme);
        for (String path : new String[]{MyApplication.template_path, MyApplication.frame_path, MyApplication.image_temp_path,
                MyApplication.watermark_path, MyApplication.crop_path, MyApplication.video_temp_path, MyApplication.music_temp_path}) {
            assertTrue(path, new File(path).isDirectory());
            // Each folder must sit directly in the app's data directory, the parent of
            // getCacheDir(). So each folder's parent equals the cache directory's parent.
            assertEquals(app.getCacheDir().getParent(), new File(path).getParent());
        }
        assertTrue(MyApplication.extractmusic.endsWith("/Music/Extract Music"));
    }

    @Test
    public void remoteConfigAnswersTheXmlDefaultsAfterTheFetch() {
        // Idling the main looper lets the remote config fetch finish before any value is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", MyApplication.firebaseRemoteConfig.getString("BannerAd"));
        assertEquals("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", MyApplication.firebaseRemoteConfig.getString("InterstitialAd"));
        assertEquals("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", MyApplication.firebaseRemoteConfig.getString("NativeAd"));
        // The interval default is read as a long, 30000.
        assertEquals(30000L, MyApplication.firebaseRemoteConfig.getLong("InterstitialAd_Interval"));
        // A key with no default reads back as an empty string rather than failing.
        assertEquals("", MyApplication.firebaseRemoteConfig.getString("NoSuchKey"));
    }
}
