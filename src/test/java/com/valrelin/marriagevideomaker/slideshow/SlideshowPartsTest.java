/*
 * Checks single slideshow pieces apart from the full flow: the song picker and its trimming bar,
 * the music player on a missing file, the share screen's outgoing intent, and a picture tap in the
 * album fragment. Each test builds only the activity or object it needs, after Device.index() runs
 * before every test. Results are read from activity shadows or from the SlideMusicList and
 * MyApplication singletons that the screens write to.
 */
package com.valrelin.marriagevideomaker.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.marriagevideomaker.Device;
import com.valrelin.marriagevideomaker.GeneralValues;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.slideshow.activity.SlideshowShareActivity;
import com.valrelin.marriagevideomaker.slideshow.activity.SongEditActivity;
import com.valrelin.marriagevideomaker.slideshow.data.AlbumData;
import com.valrelin.marriagevideomaker.slideshow.fragment.ImageByAlbumFragment;
import com.valrelin.marriagevideomaker.slideshow.utils.AppUtils;
import com.valrelin.marriagevideomaker.slideshow.utils.SlideMusic;
import com.valrelin.marriagevideomaker.slideshow.utils.SlideMusicList;
import com.valrelin.marriagevideomaker.slideshow.utils.SlideMusicPlayer;
import com.valrelin.marriagevideomaker.slideshow.view.RangeSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SlideshowPartsTest {

    // hosts the album fragment as the select screen does
    public static class AlbumHost extends FragmentActivity implements ImageByAlbumFragment.ImageByAlbumInterface {
        int selected;

        public void OnImageSelect() {
            selected++;
        }

        public void OnImageAllClear() {
        }
    }

    @Before
    public void device() throws Exception {
        Device.index();
    }

    @Test
    public void songEditListsTheDeviceSongsAndKeepsTheTrimmedChoice() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // Two tones of 5 and 8 seconds; the 8-second one, b vows, is expected as row 1.
        Device.tone(new File(music, "a first dance.mp3"), 5);
        File second = Device.tone(new File(music, "b vows.mp3"), 8);
        // The music list is emptied so the song chosen here is the one read back at index 0.
        SlideMusicList.SlideMusicData().ClearMusicList();

        SongEditActivity songs = Robolectric.buildActivity(SongEditActivity.class).setup().get();
        Device.waitFor(() -> ((RecyclerView) songs.findViewById(R.id.rvMusicList)).getAdapter() != null);
        RecyclerView list = Device.layOut(songs.findViewById(R.id.rvMusicList));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("b vows", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name_song)).getText().toString());

        // Tapping row 1 loads b vows into the range bar, whose maximum is its length in
        // milliseconds, 8000 within 100.
        list.getChildAt(1).performClick();
        RangeSeekBar<Integer> range = songs.findViewById(R.id.rangeSeekbar);
        int length = range.getSelectedMaxValue();
        assertEquals(8000, length, 100);
        // the user drags the thumbs to a quarter and three quarters of the bar
        Device.layOut(songs.getWindow().getDecorView());
        int width = range.getWidth();
        // Each pair is a start and an end x at height 5: the left thumb moves from 0 to a quarter
        // of the width, and the right thumb from the full width to three quarters.
        for (float[] drag : new float[][]{{0, width / 4f}, {width, width * 3 / 4f}}) {
            range.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, drag[0], 5, 0));
            range.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, drag[1], 5, 0));
            range.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, drag[1], 5, 0));
        }
        songs.findViewById(R.id.top_bar_next_button).performClick();
        // Next must set RESULT_OK and store the chosen song as entry 0 of the music list.
        assertEquals(Activity.RESULT_OK, shadowOf(songs).getResultCode());
        SlideMusic chosen = SlideMusicList.SlideMusicData().GetMusicData(0);
        assertEquals(second.getPath(), chosen.musicpath);
        // For the 8000 ms song, the start is expected near 2000 and the end near 4000, each within
        // a twentieth of the length, 400.
        assertEquals(length / 4, chosen.starttime, length / 20);
        assertEquals(length / 2, chosen.endtime, length / 20);
    }

    @Test
    public void aSongThatIsGoneLeavesThePlayerWithNothingToPlay() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        SlideMusicPlayer player = new SlideMusicPlayer(RuntimeEnvironment.getApplication());
        player.SetSlideMusic(new SlideMusic("song", Device.tone(new File(music, "song.mp3"), 3).getPath(), 0, 3000));
        assertEquals(3000, player.getDuration(), 100);
        // The second song's file is never written, so getDuration falls to -1 instead of keeping
        // the previous 3000.
        player.SetSlideMusic(new SlideMusic("gone", new File(music, "gone.mp3").getPath(), 0, 3000));
        assertEquals(-1, player.getDuration());
    }

    @Test
    public void theShareScreenSharesTheVideoItShows() throws Exception {
        // A one-second 64x64 test video is encoded into the slideshow folder so the share screen
        // has a real file to show.
        File video = Device.ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x64:rate=5:duration=1", "-c:v", "mpeg4",
                new File(GeneralValues.GetSlideshow(), "ours.mp4").getPath());
        SlideshowShareActivity share = Robolectric.buildActivity(SlideshowShareActivity.class,
                new Intent().putExtra("source_dir_path", video.getPath())).setup().get();
        share.findViewById(R.id.top_bar_share_button).performClick();
        // The started intent wraps the send intent in EXTRA_INTENT; that inner intent carries the
        // type and the stream Uri.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/ours.mp4"));
    }

    @Test
    public void aTappedPictureOfTheAlbumJoinsTheSelection() throws Exception {
        // A single yellow picture in DCIM, so the first album is DCIM and the picture is its first
        // row.
        Device.picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ring.png"), 40, 40, Color.YELLOW);
        AlbumData album = AppUtils.GetAllAlbum(MyApplication.MyApp()).get(0);
        assertEquals("DCIM", album.bucketname);
        AlbumHost host = Robolectric.buildActivity(AlbumHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ImageByAlbumFragment.newInstanceForAlbum(album, false)).commitNow();
        RecyclerView pictures = Device.layOut(host.findViewById(R.id.rvImageAlbum));
        // The count is taken first because the selection singleton is not cleared in this class;
        // the new image must be appended at that index.
        int before = MyApplication.MyApp().GetSelectedImage().size();
        pictures.getChildAt(0).findViewById(R.id.view_click).performClick();
        assertEquals(before + 1, MyApplication.MyApp().GetSelectedImage().size());
        assertTrue(MyApplication.MyApp().GetSelectedImage().get(before).imagePath.endsWith("/DCIM/ring.png"));
        assertEquals(1, host.selected);
    }
}
