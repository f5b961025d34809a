/*
 * Runs MusicActivity and MusicCutterDialog under Robolectric against real media files that ffmpeg
 * makes through Device. Setup places one song in the public Music folder, which the local list
 * shows. The tests either extract a video's audio into the extracted list, or pick that song and
 * confirm it whole, cut, or with a cut ffmpeg refuses. Results are read back from the activity's
 * shadow: the started pick intent, the result code and the "setmusic" path.
 */
package com.valrelin.marriagevideomaker.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.valrelin.marriagevideomaker.Device;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    private File song;

    @Before
    public void device() throws Exception {
        Device.index();
        // The song goes in the public Music directory, where the local list finds it; every test
        // that starts a MusicActivity expects exactly this one local song.
        song = Device.tone(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "wedding song.mp3"), 5);
    }

    @Test
    public void extractingAVideosAudioListsTheMp3() throws Exception {
        extract("clip.mp4");
    }

    @Test
    public void aVideoThatTellsNoDurationStillGivesItsAudio() throws Exception {
        extract("clip.mkv", "-live", "1");
    }

    // extracts the sound of a 2 s video, written under the name with the given output options
    private void extract(String name, String... options) throws Exception {
        // Two lavfi inputs, a 160x120 test pattern at 10 fps and a sine tone, each last 2 s;
        // -shortest stops at the shorter one, and the clip is coded as mpeg4 video with aac audio.
        // The caller's options go after these and before the path, because ffmpeg applies output
        // options to the file named next; "-live 1" asks the Matroska muxer to write the clip as a
        // live stream.
        List<String> arguments = new ArrayList<>(Arrays.asList("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=2",
                "-f", "lavfi", "-i", "sine=duration=2", "-shortest", "-c:v", "mpeg4", "-c:a", "aac"));
        arguments.addAll(Arrays.asList(options));
        arguments.add(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), name).getPath());
        File clip = Device.ffmpeg(arguments.toArray(new String[0]));
        // setup() takes the activity through create, start and resume, so the lists are filled
        // before the first count; the extracted list must start empty.
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class).setup().get();
        assertEquals(0, music.adapter_extracted_music.getItemCount());

        music.findViewById(R.id.btn_extracted).performClick();
        // The click must start a pick for result; the test takes that intent from the shadow and
        // answers it by hand with RESULT_OK, since Robolectric starts no real picker.
        Intent pick = shadowOf(music).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(music).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Device.picked(pick.getData(), clip)));

        // Extraction runs while the dialog shows, so the test waits for the dialog to close, then
        // advances the main looper by 600 ms so tasks posted with a delay up to then run before
        // the lists are counted.
        Device.waitFor(() -> !music.dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, music.adapter_extracted_music.getItemCount());
        MyAudioVideo extracted = music.adapter_extracted_music.musicList.get(0);
        // The path is the failure message; the file must sit in MyApplication.extractmusic with
        // the extract_ prefix, and its first audio stream must match the clip's 2 s within 0.2 s.
        assertTrue(extracted.music_path, extracted.music_path.startsWith(MyApplication.extractmusic + "/extract_"));
        assertEquals(2.0, Device.seconds(new File(extracted.music_path), "a:0"), 0.2);
        // Extraction leaves the local list at the single song from setup.
        assertEquals(1, music.adapter_local_music.getItemCount());
    }

    @Test
    public void aConfirmedSongReturnsWholeOrCutToTheChosenPart() throws Exception {
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class).setup().get();
        assertEquals(1, music.adapter_local_music.getItemCount());
        // Done with both seek bars untouched returns the song's own path and finishes with
        // RESULT_OK.
        MusicCutterDialog whole = open(music);
        whole.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(music).getResultCode());
        assertEquals(song.getAbsolutePath(), shadowOf(music).getResultIntent().getStringExtra("setmusic"));
        assertTrue(music.isFinishing());

        MusicActivity again = Robolectric.buildActivity(MusicActivity.class).setup().get();
        // The first activity is finishing, so a new one is built. Its bars then move to 1000 and
        // 3500, and the test expects 3500 − 1000 = 2500, read as milliseconds, to give a 2.5 s
        // file in music_temp_path.
        MusicCutterDialog part = open(again);
        ((SeekBar) part.findViewById(R.id.seek_start)).setProgress(1000);
        ((SeekBar) part.findViewById(R.id.seek_end)).setProgress(3500);
        part.findViewById(R.id.btn_done).performClick();
        // The cut has not finished when the click returns, so the test polls until the activity
        // finishes.
        Device.waitFor(again::isFinishing);
        File cut = new File(shadowOf(again).getResultIntent().getStringExtra("setmusic"));
        assertEquals(new File(MyApplication.music_temp_path), cut.getParentFile());
        assertEquals(2.5, Device.seconds(cut, "a:0"), 0.1);
    }

    @Test
    public void aCutThatFfmpegRejectsClosesTheDialogWithoutAResult() throws Exception {
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class).setup().get();
        // The dialog is built straight on a path that does not exist, with 5000 as its last
        // argument.
        MusicCutterDialog broken = new MusicCutterDialog(music, "broken", new File(song.getParent(), "missing.mp3").getPath(), 5000);
        broken.show();
        ((SeekBar) broken.findViewById(R.id.seek_end)).setProgress(2000);
        // Moving the end bar first keeps Done from returning the song whole, as it does in the
        // untouched case. The dialog must then close with no result, and the activity must keep
        // running.
        broken.findViewById(R.id.btn_done).performClick();
        Device.waitFor(() -> !broken.isShowing());
        assertFalse(music.isFinishing());
        assertNull(shadowOf(music).getResultIntent());
    }

    /**
     * Lays out the list so its first row exists as a child, taps that row, and returns the dialog
     * it opened, which must be a MusicCutterDialog with its play button enabled.
     */
    private static MusicCutterDialog open(MusicActivity music) {
        RecyclerView list = Device.layOut(music.findViewById(R.id.local_rAll_storage_song));
        list.getChildAt(0).findViewById(R.id.mainlayout_default_song).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof MusicCutterDialog);
        assertTrue("the song plays", shown.findViewById(R.id.btn_play).isEnabled());
        return (MusicCutterDialog) shown;
    }
}
