/*
 * Drives the slideshow screens end to end under Robolectric, moving from select to arrange,
 * preview, the save dialog, progress and share. Each step taps views by id, pops the intent the
 * current screen started from its shadow, and builds the next activity from that intent.
 * Robolectric only queues the services a screen starts, so runStartedServices builds each queued
 * service and calls its onHandleIntent. Before every test three 200x200 pictures are written to
 * DCIM with modification times ten seconds apart. The music list and the selected images are also
 * cleared, because they live in application-wide singletons that outlive any one activity.
 */
package com.valrelin.marriagevideomaker.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.marriagevideomaker.Device;
import com.valrelin.marriagevideomaker.GeneralValues;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.slideshow.activity.EditImageActivity;
import com.valrelin.marriagevideomaker.slideshow.activity.PreviewActivity;
import com.valrelin.marriagevideomaker.slideshow.activity.ProgressActivity;
import com.valrelin.marriagevideomaker.slideshow.activity.SelectImageActivity;
import com.valrelin.marriagevideomaker.slideshow.activity.SlideshowShareActivity;
import com.valrelin.marriagevideomaker.slideshow.custom.SlidingUpPanelLayout;
import com.valrelin.marriagevideomaker.slideshow.fragment.TimeFragment;
import com.valrelin.marriagevideomaker.slideshow.utils.SlideMusicList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SlideshowFlowTest {
    /**
     * The Robolectric application; its shadow collects every service any screen starts, and
     * runStartedServices drains that queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void threePictures() throws Exception {
        Device.index();
        // One colour per picture keeps them apart; picture i gets time 1_700_000_000_000 + i *
        // 10_000 ms, so p0 is the oldest and p2 the newest.
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++)
            Device.picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "p" + i + ".png"), 200, 200, colors[i])
                    .setLastModified(1_700_000_000_000L + i * 10_000L);
        // These singletons keep a previous test's song and picture choices unless they are emptied
        // here.
        SlideMusicList.SlideMusicData().ClearMusicList();
        MyApplication.MyApp().clearSelectedImages();
    }

    /**
     * Waits with peek so the intent stays queued, then pops it; each call consumes one started
     * activity, so a second call waits for a second start.
     */
    private static Intent next(Activity activity) throws InterruptedException {
        Device.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    // runs the services the app started, one after the other, as the device would
    private void runStartedServices() throws Exception {
        // Pops one service intent per turn and stops once the queue is empty.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            Intent intent = started;
            // The class comes from the intent's component name and is built with that same intent,
            // so create() runs the service's own setup before onHandleIntent is called directly.
            IntentService service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class), intent).create().get();
            Device.inBackground(() -> {
                // Only these two service types are handled: anything that is not an
                // ImageCreatorService is cast to CreateVideoService.
                if (service instanceof ImageCreatorService)
                    ((ImageCreatorService) service).onHandleIntent(intent);
                else
                    ((CreateVideoService) service).onHandleIntent(intent);
            });
        }
    }

    /**
     * Lays out the whole window first so the list gets a size before it is laid out itself; only
     * then does getChildAt find bound rows.
     */
    private static RecyclerView list(Activity activity, int id) {
        Device.layOut(activity.getWindow().getDecorView());
        return Device.layOut(activity.findViewById(id));
    }

    // selects the pictures of the first album, the oldest first
    private static void select(SelectImageActivity select, int count) throws InterruptedException {
        // The album list is filled asynchronously, so the tap waits until it has at least one
        // album; with only the setup pictures, the first album holds them.
        Device.waitFor(() -> ((RecyclerView) select.findViewById(R.id.rvAlbum)).getAdapter().getItemCount() > 0);
        list(select, R.id.rvAlbum).getChildAt(0).findViewById(R.id.clickableView).performClick();
        // Idling the main looper runs the work posted by the album tap, which fills the picture
        // list read next.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView pictures = list(select, R.id.rvImageAlbum);
        // Rows are tapped from index 2 downward, so a count of 3 hits rows 2, 1 and 0 and a count
        // of 2 hits rows 2 and 1; a count above 3 would ask for a negative row.
        for (int i = 0; i < count; i++)
            pictures.getChildAt(2 - i).findViewById(R.id.view_click).performClick();
    }

    @Test
    public void aSlideshowIsSelectedArrangedStyledSavedAndShared() throws Exception {
        SelectImageActivity select = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
        select(select, 3);
        select.findViewById(R.id.tv_next).performClick();
        // Passes while the select screen is still open, or once it has queued the next screen, so
        // finishing never comes before the arranging screen is started.
        assertTrue("the screen ends only once the arranging one starts", !select.isFinishing() || shadowOf(select).peekNextStartedActivity() != null);
        EditImageActivity arrange = Robolectric.buildActivity(EditImageActivity.class, next(select)).setup().get();
        assertTrue(select.isFinishing());
        // All three selected pictures must reach the arranging list.
        assertEquals(3, list(arrange, R.id.rvVideoAlbum).getAdapter().getItemCount());
        arrange.findViewById(R.id.top_bar_next_button).performClick();

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, next(arrange)).setup().get();
        // The preview queues services as it opens; they are run before a theme is picked.
        runStartedServices();
        // Theme row 1 maps to THEMES.Slide; choosing it queues services again, hence the second
        // run.
        list(preview, R.id.rv_themes).getChildAt(1).findViewById(R.id.clickableView).performClick();
        assertEquals(THEMES.Slide, MyApplication.MyApp().selected_theme);
        runStartedServices();
        // Frame row 1 maps to the wedding_0 drawable.
        list(preview, R.id.rvFrame).getChildAt(1).findViewById(R.id.ivThumb).performClick();
        assertEquals(R.drawable.wedding_0, MyApplication.MyApp().GetVideoFrame());
        // The time tab is found among the fragments. setProgress does not call
        // onStopTrackingTouch, so that call is made by hand, and progress 0 must give a slide time
        // of 1.
        for (Fragment tab : preview.getSupportFragmentManager().getFragments())
            if (tab instanceof TimeFragment) {
                SeekBar seconds = tab.getView().findViewById(R.id.sb_seconds);
                seconds.setProgress(0);
                ((TimeFragment) tab).onStopTrackingTouch(seconds);
            }
        assertEquals(1f, MyApplication.MyApp().GetVideoTime(), 0);

        // The next button is tapped only after the loader has been hidden.
        Device.waitFor(() -> preview.findViewById(R.id.flLoader).getVisibility() == View.GONE);
        preview.findViewById(R.id.top_bar_next_button).performClick();
        // Next opens a save dialog; the name typed here becomes the file name checked below,
        // our_wedding.mp4 in the slideshow folder.
        AlertDialog save = ((AlertDialog) ShadowDialog.getLatestDialog());
        ((EditText) save.findViewById(R.id.edtRename)).setText("our_wedding");
        save.findViewById(R.id.tv_next).performClick();

        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class, next(preview)).setup().get();
        runStartedServices();
        // Once the video service has run, the progress screen starts the share screen and passes
        // the saved path in source_dir_path.
        Intent share = next(progress);
        assertEquals(SlideshowShareActivity.class.getName(), share.getComponent().getClassName());
        File video = new File(GeneralValues.GetSlideshow(), "our_wedding.mp4");
        assertEquals(video.getPath(), share.getStringExtra("source_dir_path"));
        // The video stream must last 2 seconds within 0.1, and the file must carry an audio stream
        // longer than 1.5 seconds.
        assertEquals(2.0, Device.seconds(video, "v:0"), 0.1);
        assertTrue(Device.seconds(video, "a:0") > 1.5);
    }

    @Test
    public void theSelectionPanelDragsOpenAndBackClosesIt() {
        SelectImageActivity select = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
        View window = Device.layOut(select.getWindow().getDecorView());
        Rect handle = new Rect();
        select.findViewById(R.id.iv_drag).getGlobalVisibleRect(handle);
        // Each step is one event at the handle's centre, raised by the step's second value, so the
        // touch goes down, moves up 20 px, then 1200 px, and is released there.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 20}, {MotionEvent.ACTION_MOVE, 1200}, {MotionEvent.ACTION_UP, 1200}})
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], handle.centerX(), handle.centerY() - step[1], 0));
        SlidingUpPanelLayout panel = select.findViewById(R.id.sliding_layouts);
        // The drag leaves the panel expanded; back then collapses it instead of closing the
        // screen.
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        select.onBackPressed();
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertFalse(select.isFinishing());
    }

    @Test
    public void turningThePhoneOnTheProgressScreenKeepsTheVideoBeingMade() throws Exception {
        // Three pictures are selected so the progress screen, opened directly with a file name in
        // EXTRA_TEXT, has material to render.
        select(Robolectric.buildActivity(SelectImageActivity.class).setup().get(), 3);
        ActivityController<ProgressActivity> progress = Robolectric.buildActivity(ProgressActivity.class,
                new Intent().putExtra(Intent.EXTRA_TEXT, "turned.mp4")).setup();
        runStartedServices();
        // The screen is recreated after its services have run, and the named video must still be
        // in the slideshow folder.
        progress.recreate();
        assertTrue(new File(GeneralValues.GetSlideshow(), "turned.mp4").exists());
    }

    @Test
    public void fewerThanThreePicturesStayOnTheSelectScreenAndCancelLeavesNoVideo() throws Exception {
        SelectImageActivity select = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
        // Two pictures are too few: next shows the must_select_two_more_image toast and starts no
        // screen.
        select(select, 2);
        select.findViewById(R.id.tv_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.must_select_two_more_image), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());

        // One more tap before the progress screen is opened directly with its own file name.
        select(select, 1);
        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class,
                new Intent().putExtra(Intent.EXTRA_TEXT, "cancelled.mp4")).setup().get();
        // Back asks for confirmation, and the positive button finishes the screen once the looper
        // has run.
        progress.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(progress.isFinishing());
        // Services still queued are run after the cancel, and the named video must not exist
        // afterwards.
        runStartedServices();
        assertFalse(new File(GeneralValues.GetSlideshow(), "cancelled.mp4").exists());
    }
}
