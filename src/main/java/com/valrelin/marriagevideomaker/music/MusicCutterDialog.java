/*
 * Shows the song's name, plays it and offers two seek bars over the whole duration, one for the
 * start and one for the end, kept so that start never passes end. "Done" stops the player, then
 * either returns the original path when the full range is kept, or encodes the range to a new MP3
 * with mobile-ffmpeg and returns that path from its callback. Results go through the host
 * activity's setResult, after which both the dialog and the activity close. The player is released
 * on Done, when opening the song fails and when the dialog stops.
 */
package com.valrelin.marriagevideomaker.music;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.slideshow.utils.Utils;

import java.io.File;

// Plays the chosen song and lets the user keep a part of it; on "Done" the song, cut when the part is
// not the whole song, goes back to the activity's caller as "setmusic".
public class MusicCutterDialog extends Dialog {
    /**
     * The host activity: it receives the result and is finished together with the dialog.
     */
    private final Activity activity;
    private final String display_name, music_path;
    /**
     * The song length in milliseconds. It becomes both bars' maximum, so bar positions are
     * milliseconds too.
     */
    private final long duration;
    /**
     * Null before onCreate, after release and when the song failed to open, so every use checks
     * for null first.
     */
    public MediaPlayer mediaPlayer;
    private SeekBar seek_start, seek_end;
    private TextView txt_start, txt_end, btn_play;

    public MusicCutterDialog(Activity activity, String display_name, String music_path, long duration) {
        super(activity);
        this.activity = activity;
        this.display_name = display_name;
        this.music_path = music_path;
        this.duration = duration;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_cutter_dialog);
        ((TextView) findViewById(R.id.txt_music_name)).setText(display_name);
        txt_start = findViewById(R.id.txt_start);
        txt_end = findViewById(R.id.txt_end);
        seek_start = findViewById(R.id.seek_start);
        seek_end = findViewById(R.id.seek_end);
        seek_start.setMax((int) duration);
        seek_end.setMax((int) duration);
        // The end bar starts at the end, so the whole song is selected by default, which done()
        // treats as "no cut".
        seek_end.setProgress((int) duration);
        SeekBar.OnSeekBarChangeListener range = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Keeps start ≤ end by snapping the bar that moved back onto the other. With end
                // at 30000, dragging start to 40000 puts start at 30000. The setProgress call
                // re-enters this method once, with the order already fixed.
                if (seek_start.getProgress() > seek_end.getProgress())
                    seekBar.setProgress(seekBar == seek_start ? seek_end.getProgress() : seek_start.getProgress());
                txt_start.setText(Utils.ConvertToTime(seek_start.getProgress()));
                txt_end.setText(Utils.ConvertToTime(seek_end.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the start bar moves playback, and only once the finger lifts, so playback
                // jumps to the new start without seeking on every step.
                if (seekBar == seek_start && mediaPlayer != null)
                    mediaPlayer.seekTo(seek_start.getProgress());
            }
        };
        seek_start.setOnSeekBarChangeListener(range);
        seek_end.setOnSeekBarChangeListener(range);
        // Fills both time labels before the user touches anything.
        range.onProgressChanged(seek_start, 0, false);

        btn_play = findViewById(R.id.btn_play);
        btn_play.setOnClickListener(v -> {
            // There is no player when loading failed, and the button is disabled in that case as
            // well.
            if (mediaPlayer == null)
                return;
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                btn_play.setText(R.string.play);
            } else {
                mediaPlayer.start();
                btn_play.setText(R.string.pause);
            }
        });
        findViewById(R.id.btn_done).setOnClickListener(v -> done());
        // Playback starts as soon as the dialog opens. A failure to open or prepare the song
        // leaves the dialog usable, but without playback.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(music_path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            mediaPlayer.release();
            mediaPlayer = null;
            btn_play.setEnabled(false);
        }
    }

    private void done() {
        // Released first, so the song stops before the cut runs or the activity closes.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        int start = seek_start.getProgress(), end = seek_end.getProgress();
        // The full range hands back the original file with no re-encoding.
        if (start == 0 && end == duration) {
            finish(music_path);
            return;
        }
        // Each cut gets a fresh name, taken from the current time in milliseconds, in the app's
        // music temp folder.
        String cut = new File(MyApplication.music_temp_path, "cut_" + System.currentTimeMillis() + ".mp3").getAbsolutePath();
        // Stops a second tap from starting another cut while this one runs.
        findViewById(R.id.btn_done).setEnabled(false);
        // Seek and length are given in seconds: a range of 15000–45000 ms gives "-ss 15.0" and "-t
        // 30.0". Because -ss comes before -i, it seeks the input. The audio is re-encoded as MP3.
        FFmpeg.executeAsync(new String[]{"-ss", String.valueOf(start / 1000f), "-i", music_path,
                "-t", String.valueOf((end - start) / 1000f), "-c:a", "libmp3lame", cut}, (executionId, returnCode) -> {
            if (returnCode == RETURN_CODE_SUCCESS) {
                finish(cut);
            } else {
                // Drops any partial output. The dialog closes, but the activity stays open with no
                // result set.
                new File(cut).delete();
                Toast.makeText(activity, "Music cut failed", Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });
    }

    private void finish(String path) {
        // The caller reads the path from the "setmusic" extra.
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("setmusic", path));
        dismiss();
        activity.finish();
    }

    @Override
    protected void onStop() {
        // Also covers closing by the back button, or a dismiss without Done.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onStop();
    }
}
