/*
 * Covers the photo frame flow. ListFramesActivity reads a frame list that Device.database writes
 * from JSON. On a tap it fetches that frame's zip of frame.png and pixel.json into
 * MyApplication.frame_path and raises the frame's view count. It then asks for a photo, sends it
 * through UCropActivity and opens PhotoFrameActivity, whose Next hands the composed bitmap to
 * PhotoEditorActivity through MyApplication.MainBitmap. Other tests cover pinch zoom and rotation,
 * zips that fail, downloads that outlive their screen, and PreviewActivity sharing a saved photo.
 */
package com.valrelin.marriagevideomaker.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valrelin.marriagevideomaker.Device;
import com.valrelin.marriagevideomaker.GeneralValues;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.photoeditor.PhotoEditorActivity;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoFramesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The JSON file the frame list is read from; a test rereads it to see the view count that was
     * written back.
     */
    private File db;

    // a 200x200 red frame with a clear 100x100 slot in its middle
    private File frameZip() throws Exception {
        // CLEAR leaves the 50–150 square fully transparent, and pixel.json describes that same
        // square on the 200x200 frame. The zip is named after the frame id f1. Closing the stream
        // in try-with-resources writes the zip's central directory, without which the archive
        // could not be read.
        Bitmap frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        Paint clear = new Paint();
        clear.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR));
        new Canvas(frame).drawRect(50, 50, 150, 150, clear);
        File zip = folder.newFile("f1.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("frame.png"));
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.putNextEntry(new ZipEntry("pixel.json"));
            out.write("{\"dimensions\": {\"frame\": [{\"x\": 50, \"y\": 50, \"w\": 100, \"h\": 100, \"Frame_Width\": 200, \"Frame_Height\": 200}]}}".getBytes());
        }
        return zip;
    }

    private static String frame(String id, int order, String zurl) {
        return "\"" + id + "\": {\"id\": \"" + id + "\", \"order\": " + order + ", \"w\": 1, \"h\": 1, \"views\": 4, \"turl\": \"file:///t.png\", \"zurl\": \"" + zurl + "\"}";
    }

    @Before
    public void database() throws Exception {
        // Three Square frames with orders 1–3, which the list shows as rows 0–2. f1 has a real
        // zip, and missing has a URL that names no file. broken's file is first made empty and
        // then overwritten with text that is not a zip. Portrait and Landscape are empty.
        db = Device.database(folder.newFile("db.json"), "{\"Frame\": {\"Square\": {" + frame("f1", 1, Uri.fromFile(frameZip()).toString()) + ","
                + frame("missing", 2, "file:///nowhere/missing.zip") + "," + frame("broken", 3, Uri.fromFile(folder.newFile("broken.zip")).toString())
                + "}, \"Portrait\": {}, \"Landscape\": {}}}");
        Files.write(new File(folder.getRoot(), "broken.zip").toPath(), "not a zip".getBytes());
    }

    /**
     * Waits until the window holds rvimage with an adapter set, then lays the list out so
     * getChildAt finds rows.
     */
    private static RecyclerView squareList(ListFramesActivity frames) throws InterruptedException {
        Device.waitFor(() -> Device.layOut(frames.getWindow().getDecorView()).findViewById(R.id.rvimage) != null
                && ((RecyclerView) frames.findViewById(R.id.rvimage)).getAdapter() != null);
        return Device.layOut(frames.findViewById(R.id.rvimage));
    }

    @Test
    public void aTappedFrameIsFetchedCountedAndTakesThePickedPhotoIntoItsSlot() throws Exception {
        Device.index();
        ListFramesActivity frames = Robolectric.buildActivity(ListFramesActivity.class).setup().get();
        RecyclerView list = squareList(frames);
        assertEquals(3, list.getAdapter().getItemCount());
        // The tap fetches and unpacks f1 before the pick starts, so the test waits for that start.
        // Afterwards pixel.json sits in Square/f1, the zip itself is gone, and views in the
        // database file rose from 4 to 5.
        list.getChildAt(0).findViewById(R.id.fl_video_thumb).performClick();
        Device.waitFor(() -> shadowOf(frames).peekNextStartedActivity() != null);
        Intent pick = shadowOf(frames).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File dir = new File(MyApplication.frame_path, "Square/f1");
        assertTrue(new File(dir, "pixel.json").exists());
        assertFalse(new File(dir, "f1.zip").exists());
        assertEquals(5, new JSONObject(new String(Files.readAllBytes(db.toPath()))).getJSONObject("Frame")
                .getJSONObject("Square").getJSONObject("f1").getInt("views"));

        File photo = Device.picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.png"), 300, 300, Color.BLUE);
        // The 300x300 blue photo answers the pick. The list screen then starts UCrop, whose screen
        // is only created here; its result is forwarded unchanged, and only then is
        // PhotoFrameActivity started.
        shadowOf(frames).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Device.picked(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo)));
        Intent crop = shadowOf(frames).getNextStartedActivity();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
        shadowOf(frames).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Device.waitFor(() -> shadowOf(frames).peekNextStartedActivity() != null);
        Intent open = shadowOf(frames).getNextStartedActivity();
        assertEquals(PhotoFrameActivity.class.getName(), open.getComponent().getClassName());

        PhotoFrameActivity frame = Robolectric.buildActivity(PhotoFrameActivity.class, open).setup().get();
        Device.waitFor(() -> Device.layOut(frame.getWindow().getDecorView()) != null && frame.numberofframelayout != null);
        Device.layOut(frame.getWindow().getDecorView());
        int width = frame.findViewById(R.id.imgFrame).getWidth();
        // The slot's left margin is its x of 50 scaled from the 200 px frame to the shown width;
        // for example, 400 px shown gives 100.
        assertEquals(50 * width / 200, ((FrameLayout.LayoutParams) frame.numberofframelayout.getLayoutParams()).leftMargin);

        // Next must open the editor in frame mode ("photo_frame" is "yes"). In the composed
        // picture the centre, inside the slot, is blue. A tenth in from the corner lies before the
        // slot starts at a quarter, so it keeps the frame's red.
        frame.findViewById(R.id.top_bar_next_button).performClick();
        Device.waitFor(() -> shadowOf(frame).peekNextStartedActivity() != null);
        Intent edit = shadowOf(frame).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("yes", edit.getStringExtra("photo_frame"));
        Bitmap composed = MyApplication.MainBitmap.get("EditBitmap");
        assertEquals(Color.BLUE, composed.getPixel(composed.getWidth() / 2, composed.getHeight() / 2));
        assertEquals(Color.RED, composed.getPixel(composed.getWidth() / 10, composed.getHeight() / 10));
    }

    /**
     * Builds one event with a finger for each coordinate pair, with ids counting up from 0;
     * fingers(ACTION_MOVE, 10, 20, 50, 20) has two fingers, at (10, 20) and (50, 20). The
     * remaining obtain arguments set meta and button state to 0, x and y precision to 1, and
     * device, edge flags, source and flags to 0.
     */
    private static MotionEvent fingers(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void spreadingTwoFingersOnThePlacedPhotoZoomsItAndTurningThemTurnsIt() throws Exception {
        // The frame folder and the shared bitmaps are set up directly, without the list screen:
        // only pixel.json, plus one empty 200x200 bitmap as both frame and crop.
        File dir = folder.newFolder("frame");
        Files.write(new File(dir, "pixel.json").toPath(), ("{\"dimensions\": {\"frame\": [{\"x\": 50, \"y\": 50, \"w\": 100, \"h\": 100,"
                + " \"Frame_Width\": 200, \"Frame_Height\": 200}]}}").getBytes());
        Bitmap frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        MyApplication.MainBitmap.put("FrameBitmap", frame);
        MyApplication.MainBitmap.put("CropBitmap", frame);
        PhotoFrameActivity placing = Robolectric.buildActivity(PhotoFrameActivity.class, new Intent().putExtra("frame_path", dir.getPath())).setup().get();
        Device.waitFor(() -> Device.layOut(placing.getWindow().getDecorView()) != null && placing.numberofimageview != null);
        View photo = placing.numberofimageview;
        // The second finger's down action carries pointer index 1 in the action's index bits.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        photo.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 20, 20));
        photo.dispatchTouchEvent(fingers(second, 20, 20, 40, 20));
        // The fingers start 20 px apart (20 and 40) and spread to 40 px apart (10 and 50), so the
        // scale must be 40 / 20 = 2.
        photo.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 10, 20, 50, 20));
        assertEquals(2, photo.getScaleX(), 0.01);
        // The fingers turn from a horizontal line to a vertical one at the same 40 px spacing, a
        // 90° turn; the sign is not checked.
        photo.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 30, 10, 30, 50));
        assertEquals(90, Math.abs(photo.getRotation()), 1);
    }

    @Test
    public void aZipThatFailsToDownloadOrExtractLeavesNoFolderAndTheListUsable() throws Exception {
        ListFramesActivity frames = Robolectric.buildActivity(ListFramesActivity.class).setup().get();
        RecyclerView list = squareList(frames);
        // Rows 1 and 2 are missing and broken. Each tap must end with the dialog closed, no folder
        // left under Square and nothing started; row 0 must still open the pick afterwards.
        for (int i : new int[]{1, 2}) {
            list.getChildAt(i).findViewById(R.id.fl_video_thumb).performClick();
            Device.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(new File(MyApplication.frame_path, "Square/" + (i == 1 ? "missing" : "broken")).exists());
            assertNull(shadowOf(frames).getNextStartedActivity());
        }
        list.getChildAt(0).findViewById(R.id.fl_video_thumb).performClick();
        Device.waitFor(() -> shadowOf(frames).peekNextStartedActivity() != null);
    }

    @Test
    public void downloadsThatEndAfterTheUserLeftTouchNoScreen() throws Exception {
        // Two downloads start, and the screen is destroyed before they end. The test treats
        // threads whose names start with "download-" as those downloads and waits for all of them
        // to end. It then runs whatever they posted to the main looper and expects that no
        // activity was started.
        ActivityController<ListFramesActivity> screen = Robolectric.buildActivity(ListFramesActivity.class).setup();
        RecyclerView list = squareList(screen.get());
        list.getChildAt(0).findViewById(R.id.fl_video_thumb).performClick();
        list.getChildAt(1).findViewById(R.id.fl_video_thumb).performClick();
        screen.pause().stop().destroy();
        Device.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("download-")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void previewShowsTheSavedPhotosAndSharesTheOneAtPosition() throws Exception {
        Device.index();
        // Three photos ten seconds apart; in either time order photo1 is the middle one, so
        // position 1 must be photo1.
        for (int i = 0; i < 3; i++)
            Device.picture(new File(GeneralValues.GetPhoto(), "photo" + i + ".png"), 20, 20, Color.BLACK)
                    .setLastModified(1_700_000_000_000L + i * 10_000L);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, new Intent().putExtra("position", 1)).setup().get();
        Device.waitFor(() -> ((ViewPager) preview.findViewById(R.id.pager)).getAdapter() != null);
        assertEquals(3, ((ViewPager) preview.findViewById(R.id.pager)).getAdapter().getCount());
        preview.findViewById(R.id.top_bar_share_button).performClick();
        // The share button starts an intent that wraps the send intent in EXTRA_INTENT; the send
        // intent must carry a stream URI ending in photo1.png.
        Intent share = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(shared);
        assertTrue(shared.toString(), shared.getPath().endsWith("/photo1.png"));
    }
}
