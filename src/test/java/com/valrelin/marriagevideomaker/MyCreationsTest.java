/*
 * Tests MyVideoActivity's status, slideshow and photo tabs against real files that the @Before
 * step writes into the folders named by GeneralValues. Each tab click goes through tab(), which
 * waits until the page's progress bar is GONE and only then reads the list, so rows are read after
 * the folder read ends. The tests cover opening an item's screen, deleting behind a confirmation,
 * a delete result delivered after recreation, and a folder read that completes after the screen is
 * destroyed.
 */
package com.valrelin.marriagevideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valrelin.marriagevideomaker.photoframe.PreviewActivity;
import com.valrelin.marriagevideomaker.slideshow.activity.SlideshowShareActivity;
import com.valrelin.marriagevideomaker.templatevideomaker.Template_Video_Share_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.android.util.concurrent.PausedExecutorService;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyCreationsTest {
    /**
     * The files the tabs must list: status and slideshow each hold one short clip, and photos
     * holds three pictures.
     */
    private File status, slideshow;
    private final File[] photos = new File[3];

    @Before
    public void creations() throws Exception {
        Device.index();
        // ffmpeg's lavfi testsrc input produces a 64x64, 5 fps, one-second clip encoded as mpeg4,
        // giving each video folder exactly one file.
        status = Device.ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x64:rate=5:duration=1", "-c:v", "mpeg4",
                new File(GeneralValues.GetStatus(), "Video_1.mp4").getPath());
        slideshow = Device.ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x64:rate=5:duration=1", "-c:v", "mpeg4",
                new File(GeneralValues.GetSlideshow(), "ours.mp4").getPath());
        for (int i = 0; i < 3; i++) {
            photos[i] = Device.picture(new File(GeneralValues.GetPhoto(), "photo" + i + ".png"), 30, 20, Color.MAGENTA);
            // Distinct, fixed modification times spaced 10,000 ms apart give the photos a stable
            // order regardless of when they were written.
            photos[i].setLastModified(1_700_000_000_000L + i * 10_000L);
        }
    }

    // opens the tab and returns its list once the tab has read its folder
    private static RecyclerView tab(MyVideoActivity creations, int button, Fragment page) throws InterruptedException {
        creations.findViewById(button).performClick();
        // Three things must all hold before the list is read: the window is laid out, the fragment
        // has a view, and that view's progress bar is GONE.
        Device.waitFor(() -> Device.layOut(creations.getWindow().getDecorView()) != null && page.getView() != null
                && page.getView().findViewById(R.id.progressbar).getVisibility() == View.GONE);
        return Device.layOut(page.getView().findViewById(R.id.mRecycleview));
    }

    // the colour that the view shows in its middle
    private static int middle(View view) {
        // Draws the view into an offscreen ARGB bitmap and samples its centre pixel; a 100x80
        // view, for example, is read at (50, 40).
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static Intent tap(MyVideoActivity creations, RecyclerView list, int position) throws InterruptedException {
        list.getChildAt(position).findViewById(R.id.fl_video_thumb).performClick();
        // The screen may start only after asynchronous work, so this waits until an intent is
        // queued and then consumes it.
        Device.waitFor(() -> shadowOf(creations).peekNextStartedActivity() != null);
        return shadowOf(creations).getNextStartedActivity();
    }

    @Test
    public void eachTabListsItsFolderAndOpensItsScreen() throws Exception {
        // a photo that is gone while the index still lists it
        RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).close();
        assertTrue(photos[2].delete());
        MyVideoActivity creations = Robolectric.buildActivity(MyVideoActivity.class).setup().get();

        Intent open = tap(creations, tab(creations, R.id.ll_status, creations.MyStatus), 0);
        assertEquals(Template_Video_Share_Activity.class.getName(), open.getComponent().getClassName());
        assertEquals(status.getPath(), open.getStringExtra("save_video_path"));

        open = tap(creations, tab(creations, R.id.ll_story, creations.MySlideshow), 0);
        assertEquals(SlideshowShareActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(slideshow.getPath(), open.getStringExtra("source_dir_path"));

        RecyclerView photoList = tab(creations, R.id.ll_photo, creations.MyPhoto);
        assertEquals(2, photoList.getAdapter().getItemCount());
        View thumb = photoList.getChildAt(0).findViewById(R.id.thumb_view);
        // The thumbnail loads asynchronously, so this waits until its centre shows the colour the
        // photos were drawn in.
        Device.waitFor(() -> middle(thumb) == Color.MAGENTA);
        open = tap(creations, photoList, 1);
        assertEquals(PreviewActivity.class.getName(), open.getComponent().getClassName());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, open).setup().get();
        Device.waitFor(() -> ((ViewPager) preview.findViewById(R.id.pager)).getAdapter() != null);
        preview.findViewById(R.id.top_bar_share_button).performClick();
        // The share button starts a wrapping intent; the send intent is its EXTRA_INTENT, and that
        // intent's EXTRA_STREAM is the URI of the shown photo.
        Intent send = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // With photo2 gone, tapping position 1 must lead the preview to share photo0.
        assertTrue("the tapped photo is the one shown", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/photo0.png"));
    }

    @Test
    public void aDeleteGrantedAfterTheScreenWasRecreatedEmptiesTheShownTab() throws Exception {
        ActivityController<MyVideoActivity> screen = Robolectric.buildActivity(MyVideoActivity.class).setup();
        tab(screen.get(), R.id.ll_status, screen.get().MyStatus);
        // recreate() builds a new activity with new fragments. The delete result must therefore
        // reach the MyStatus of the new activity, not that of the destroyed one.
        MyVideoActivity again = screen.recreate().get();
        tab(again, R.id.ll_status, again.MyStatus);
        // RESULT_OK with null data must leave the status tab empty, with no_data_found visible.
        again.onActivityResult(again.MyStatus.STATUS_DELETE_REQUEST_CODE, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, again.MyStatus.getView().findViewById(R.id.no_data_found).getVisibility());
    }

    @Test
    public void aTabLeftBeforeItReadItsFolderStillEndsItsRead() throws Exception {
        // PausedExecutorService holds AsyncTask background work until runAll(), so the screen can
        // be destroyed while the slideshow read is still pending.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<MyVideoActivity> screen = Robolectric.buildActivity(MyVideoActivity.class).setup();
        screen.get().findViewById(R.id.ll_story).performClick();
        Device.layOut(screen.get().getWindow().getDecorView());
        screen.pause().stop().destroy();
        // The held read runs only now, after destroy, and idling the looper delivers its result;
        // the destroyed tab must still end up with the one slideshow file.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.get().MySlideshow.videoslist.size());
    }

    @Test
    public void deleteAsksFirstAndAnEmptyFolderShowsNoData() throws Exception {
        MyVideoActivity creations = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        RecyclerView list = tab(creations, R.id.ll_status, creations.MyStatus);
        // The first delete is answered with no, so the file must remain. The second is answered
        // with yes, which must remove both the file and its index row.
        list.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        assertTrue(status.exists());

        list.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertFalse(status.exists());
        // Selecting rows by their DATA path shows whether the video index still lists the deleted
        // file.
        try (android.database.Cursor rows = creations.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Video.Media.DATA + " = ?", new String[]{status.getPath()}, null)) {
            assertEquals(0, rows.getCount());
        }
        // The folder's only file is gone, so the tab must switch to no_data_found.
        assertEquals(View.VISIBLE, creations.MyStatus.getView().findViewById(R.id.no_data_found).getVisibility());
    }
}
