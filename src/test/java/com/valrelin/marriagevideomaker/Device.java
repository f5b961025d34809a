package com.valrelin.marriagevideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import com.android.providers.media.MediaProvider;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

// Test helpers: the device's media index, media files made by Debian's ffmpeg, laying out views and
// waiting for work that runs off the main thread. index() is the host setup that the start runner
// and the tests share; beside it, HostMedia holds the host's media shadows.
public final class Device {

    // As on a phone, the public folders (Pictures, Movies, Music) lie in the external storage, which
    // the media index reads and the FileProvider's external-path serves. FileProvider keeps the folders
    // of the test that used it first, which are gone: it is made to read them again. Fresco's default
    // memory needs its native library, which the host can't load: Fresco starts again on Java memory,
    // so that its views show their pictures.
    public static void index() throws ReflectiveOperationException {
        // The external storage is set to the root of the public folders, so files written to
        // Pictures, Movies or Music lie where the index looks.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Reflection reaches the private static cache. A renamed field fails here with
        // NoSuchFieldException.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        // Fresco may already be running with its old config, so it is shut down first.
        Fresco.shutDown();
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true).build());
    }

    // the content://media URI of the file in the index's table, as a phone's picker returns it
    public static Uri picked(Uri table, File file) {
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(table,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + " = ?", new String[]{file.getPath()}, null)) {
            // Fails the test when the file is not indexed, instead of building a URI for no row.
            assertTrue(file + " is indexed", row.moveToFirst());
            return ContentUris.withAppendedId(table, row.getLong(0));
        }
    }

    // ffmpeg with its arguments; the output file is the last one
    public static File ffmpeg(String... arguments) throws Exception {
        // -nostdin keeps ffmpeg off the test's input, -y overwrites an earlier output, and only
        // errors are printed.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y", "-loglevel", "error"));
        command.addAll(Arrays.asList(arguments));
        File out = new File(arguments[arguments.length - 1]);
        // The output's folder is made here because ffmpeg does not make it.
        out.getParentFile().mkdirs();
        Process process = new ProcessBuilder(command).inheritIO().start();
        // A nonzero exit fails the test.
        assertEquals(0, process.waitFor());
        return out;
    }

    public static File tone(File out, int seconds) throws Exception {
        // A 440 Hz sine of the given length. The output's extension chooses the format.
        return ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, out.getPath());
    }

    // the realtime database the app reads: the file, holding this JSON
    public static File database(File file, String json) throws Exception {
        Files.write(file.toPath(), json.getBytes());
        // The file is named through a system property, which holds in this JVM until it is set
        // again.
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, file.getPath());
        return file;
    }

    // a picture of one colour, written as PNG
    public static File picture(File out, int width, int height, int color) throws Exception {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }

    // the duration of a stream (v:0, a:0), or of the whole file where the container keeps no
    // stream durations; -1 when the stream is missing
    public static double seconds(File media, String stream) throws Exception {
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", stream, "-show_entries",
                "stream=duration:format=duration", "-of", "default=noprint_wrappers=1:nokey=1", media.getPath()).start();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(probe.getInputStream()))) {
            // ffprobe prints the stream's line before the format's. A missing stream leaves only
            // the format's line, so a null second line means no stream.
            String streamDuration = out.readLine(), fileDuration = out.readLine();
            probe.waitFor();
            if (fileDuration == null)
                return -1;
            // The stream shows "N/A" where the container keeps no stream durations.
            return Double.parseDouble(streamDuration.equals("N/A") ? fileDuration : streamDuration);
        }
    }

    // whether the pixel is the colour, give or take what encoding changes
    public static boolean near(int pixel, int color) {
        // Each colour channel may differ by up to 39. Alpha is not compared.
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    // runs the main looper, its clock included, until done
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after a minute.
        long deadline = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // The sleep gives other threads time to work, and idleFor moves the paused looper's
            // clock 20 ms so that delayed posts run.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    // runs work on a worker thread with its own looper, as a service's onHandleIntent runs on a device,
    // keeping the main looper going until it ends
    public static void inBackground(Runnable work) throws InterruptedException {
        Thread worker = new Thread(() -> {
            // Preparing a looper lets the work make Handlers on this thread. The looper is never
            // run.
            Looper.prepare();
            work.run();
        });
        worker.start();
        waitFor(() -> !worker.isAlive());
    }

    // lays out the whole window that holds the view (a list, say) at a phone's size, so that the view
    // gets the room the screen leaves it and its children exist
    public static <V extends View> V layOut(V view) {
        shadowOf(Looper.getMainLooper()).idle();
        View window = view.getRootView();
        // Measured at exactly 1080 by 1920 pixels.
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        return view;
    }
}
