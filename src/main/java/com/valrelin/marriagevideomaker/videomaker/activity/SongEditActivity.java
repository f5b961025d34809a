/*
 * Lists the device's music from MediaStore, previews a chosen time range of one track with a
 * MediaPlayer, and trims that range into a temporary file through an ffmpeg task. LoadSongsTask
 * fills allTracks and songs in the background and sets currentTrack and currentSource; its
 * onPostExecute builds MusicListAdapter, whose row clicks call playAt. playAt, startPreview and
 * pausePlayback share playState, selectedIndex, mediaPlayer and the range bar's millisecond
 * values, so changing one method means checking the others. A click on the add-music layout runs
 * the trim, while onPause and onDestroy pause or release the player and stop the polling handler.
 */
package com.valrelin.marriagevideomaker.videomaker.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.b.c.h;
import b.s.b.k;

import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.videomaker.view.RangeSeekBar;

import app.ffmpeg.command.task.FfmpegTask;
import app.slideshow.core.util.FileUtils;
import app.slideshow.core.util.MediaUtils;
import app.slideshow.core.util.callback.SongSelectListener;
import app.slideshow.core.util.model.AudioTrack;
import app.slideshow.core.util.ui.NavigationClickListener;
import app.slideshow.core.util.ui.ProcessCallback;
import app.slideshow.core.util.ui.RangeChangeListener;
import app.slideshow.core.util.ui.SearchFocusListener;
import app.slideshow.core.util.ui.SearchQueryListener;
import app.slideshow.core.util.ui.SongTitleHelper;
import app.storage.file.path.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

/**
 * The class is its own click listener for the four controls registered in onCreate, and it is the
 * SongSelectListener handed to MusicListAdapter, whose row clicks cast it back to this class.
 */
@SuppressLint("WrongConstant")
public class SongEditActivity extends h implements View.OnClickListener, SongSelectListener {
    public ProgressDialog progressDialog;
    public ImageView previousButton;
    public ImageView nextButton;
    public RecyclerView recyclerView;
    public MusicListAdapter adapter;
    public TextView songNameText;
    public TextView noAudioText;
    /**
     * Index into songs of the track being previewed; playAt clamps it to the last song, and it is
     * forced to 0 while pickedTracks is non-empty.
     */
    public int selectedIndex = 0;
    public RelativeLayout addMusicLayout;
    public AudioTrack currentTrack;

    public ArrayList<AudioTrack> allTracks = new ArrayList<>();

    /**
     * When true, the next idle-state playAt restarts from index 0 and clears the flag; a row click
     * also clears it.
     */
    public boolean resetPending = false;
    public int statePlaying = 1;
    public int statePaused = 2;
    /**
     * 0 means idle, with no preview running; playAt then loads a track and builds a fresh player
     * instead of pausing or resuming.
     */
    public int playState = 0;
    /**
     * Set by the polling runnable once playback nears the range end, so the next resume in playAt
     * seeks back to the range start.
     */
    public boolean reachedEnd = false;
    /**
     * Set whenever the range bar moves, so the next resume seeks to the new minimum instead of
     * continuing from the old position.
     */
    public boolean seekPending = false;
    /**
     * "record" marks that no track has been loaded; onPostExecute and onCreateOptionsMenu compare
     * against it.
     */
    public String currentSource = "record";
    public ArrayList<AudioTrack> songs = new ArrayList<>();
    /**
     * While non-empty, playAt always plays its first element instead of songs.get(selectedIndex);
     * a row click empties it.
     */
    public ArrayList<AudioTrack> pickedTracks = new ArrayList<>();
    public RangeSeekBar rangeSeekBar;
    public MediaPlayer mediaPlayer = null;
    public SearchView searchView;
    public Handler handler;
    public ImageView playButton;
    public View controlsView;
    /**
     * Path of the track whose preview was last started; the trim in onClick reads it and shows a
     * choose-another-file message while it is null.
     */
    public String sourcePath;
    public String tempAudioPath = null;
    /**
     * Length of the trim in whole seconds, as computed by the last trim click.
     */
    public int trimLength;

    /**
     * Builds a new MediaPlayer for currentTrack, prepares it and begins playback at the range
     * minimum, then starts a one-second poll that pauses at the range end. The range is measured
     * in whole seconds: a minimum of 2500 ms and a maximum of 3900 ms give 2 and 3, so the length
     * of 1 plays. A maximum of 2999 ms gives 2 - 2 = 0 and only shows the time_fail toast.
     * playState is set to playing before any of this, even when the range is rejected.
     */
    public final void startPreview() {
        this.playState = this.statePlaying;
        int changedValue = Integer.parseInt("" + this.rangeSeekBar.getSelectedMinValue()) / 1000;
        int lengthToTrim = Integer.parseInt("" + this.rangeSeekBar.getSelectedMaxValue()) / 1000 - changedValue;
        if (lengthToTrim > 0) {
            try {
                this.sourcePath = this.currentTrack.path;
                this.mediaPlayer = new MediaPlayer();
                this.mediaPlayer.setDataSource(this.currentTrack.path);
                // The listener is registered before prepare() so it is in place when the player
                // reports it is ready; it starts playback and then seeks to the selected minimum
                // in milliseconds.
                this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        mp.seekTo(SongEditActivity.this.rangeSeekBar.getSelectedMinValue().intValue());
                    }
                });
                this.mediaPlayer.prepare();
                // On natural completion the icon and playState go back to idle, so the next play
                // press takes playAt's load branch and builds a new player.
                this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        SongEditActivity.this.playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                        SongEditActivity songTrimActivity = SongEditActivity.this;
                        Objects.requireNonNull(songTrimActivity);
                        songTrimActivity.playState = 0;
                    }
                });
                this.playButton.setImageResource(R.drawable.ic_pause_black_24dp);
            } catch (IOException e) {
                Log.e("photoslideshow", " onIOExeption");
                // If a picked track fails to open, only the play button is restored. Otherwise the
                // index moves one song forward, staying put at the last song, and playAt is called
                // with it.
                if (this.pickedTracks.size() > 0) {
                    this.playButton.setVisibility(View.VISIBLE);
                    this.playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                } else {
                    if (this.selectedIndex < this.songs.size() - 1) {
                        this.selectedIndex++;
                    }
                    playAt(this.selectedIndex);
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
        }
        // The handler is created once and reused; each call posts another self-repeating runnable,
        // and onDestroy removes them all.
        if (this.handler == null) {
            this.handler = new Handler();
        }
        // Pause once playback reaches the end of the selected range
        this.handler.postDelayed(new Runnable() {
            public void run() {
                if (SongEditActivity.this.mediaPlayer != null) {
                    try {
                        // The pause threshold sits one second before the range end. For a maximum
                        // of 60000 ms, the runnable pauses once the position reaches 59000 or
                        // more, checking once per second. A player in a state where the position
                        // cannot be read throws IllegalStateException, which is only logged.
                        if (SongEditActivity.this.mediaPlayer.getCurrentPosition() >= SongEditActivity.this.rangeSeekBar.getSelectedMaxValue().intValue() - 1000) {
                            SongEditActivity.this.playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                            SongEditActivity.this.reachedEnd = true;
                            SongEditActivity.this.mediaPlayer.pause();
                            SongEditActivity.this.playState = SongEditActivity.this.statePaused;
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                // The runnable reposts itself every 1000 ms whether or not a player exists, so
                // polling continues until onDestroy clears the handler.
                SongEditActivity.this.handler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    /**
     * Acts on playState. While playing it pauses. While paused it resumes, provided the range
     * spans at least one whole second, and seeks to the range start if the range changed or the
     * end was reached. While idle it loads the track at index, resets the range bar, releases any
     * old player and calls startPreview.
     */
    public void playAt(int index) {
        int i = this.playState;
        if (i == this.statePlaying) {
            pausePlayback();
        } else if (i == this.statePaused) {
            int changedValue = Integer.parseInt("" + this.rangeSeekBar.getSelectedMinValue()) / 1000;
            if (Integer.parseInt("" + this.rangeSeekBar.getSelectedMaxValue()) / 1000 - changedValue != 0) {
                // In the paused state with no player there is nothing to resume, so the method
                // returns without changing state.
                MediaPlayer mediaPlayer2 = this.mediaPlayer;
                if (mediaPlayer2 != null) {
                    mediaPlayer2.start();
                    if (this.seekPending) {
                        this.mediaPlayer.seekTo(this.rangeSeekBar.getSelectedMinValue().intValue());
                        this.seekPending = false;
                    } else {
                        this.mediaPlayer.start();
                    }
                    if (this.reachedEnd) {
                        this.reachedEnd = false;
                        this.mediaPlayer.seekTo(this.rangeSeekBar.getSelectedMinValue().intValue());
                    }
                    this.playButton.setImageResource(R.drawable.ic_pause_black_24dp);
                    this.playState = this.statePlaying;
                    return;
                }
                return;
            }
            Toast.makeText(this, getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
        } else {
            // Idle branch: the index argument is only a starting point, and pickedTracks,
            // resetPending and the list size can all override it.
            this.selectedIndex = index;
            AudioTrack audioTrack;
            if (this.pickedTracks.size() > 0) {
                this.selectedIndex = 0;
                audioTrack = this.pickedTracks.get(0);
            } else {
                if (this.resetPending) {
                    this.resetPending = !this.resetPending;
                    this.selectedIndex = 0;
                } else if (this.selectedIndex >= this.songs.size() - 1) {
                    this.selectedIndex = this.songs.size() - 1;
                }
                audioTrack = this.songs.get(this.selectedIndex);
            }
            this.currentTrack = audioTrack;
            this.currentSource = this.currentTrack.path;
            this.songNameText.setText(this.currentTrack.title);
            // Track durations are in milliseconds, so the bar spans 0 to the full track and starts
            // with the whole track selected; the value must fit in an int to parse.
            this.rangeSeekBar.setRangeValues(0, Integer.parseInt(String.valueOf(this.currentTrack.duration)));
            this.rangeSeekBar.setSelectedMinValue(0);
            this.rangeSeekBar.setSelectedMaxValue(Integer.parseInt(String.valueOf(this.currentTrack.duration)));
            // Any range change marks a pending seek and pauses, so the new start is applied on
            // resume; a range under one whole second shows time_fail.
            this.rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                public void onRangeChanged(RangeSeekBar bar, Number minValue, Number maxValue) {
                    SongEditActivity.this.seekPending = true;
                    SongEditActivity.this.pausePlayback();
                    int changedValue = Integer.parseInt("" + SongEditActivity.this.rangeSeekBar.getSelectedMinValue()) / 1000;
                    if (Integer.parseInt("" + SongEditActivity.this.rangeSeekBar.getSelectedMaxValue()) / 1000 - changedValue == 0) {
                        SongEditActivity songEditActivity = SongEditActivity.this;
                        Toast.makeText(songEditActivity, songEditActivity.getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            this.playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            // The state is set to idle before the old player is released; startPreview then
            // switches it to playing.
            this.playState = 0;
            // Releases the previous track's player so each track gets a fresh one; exceptions here
            // are only printed, so switching tracks still goes on.
            try {
                if (this.mediaPlayer != null) {
                    this.mediaPlayer.stop();
                    this.mediaPlayer.reset();
                    this.mediaPlayer.release();
                    this.mediaPlayer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            startPreview();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String str = "";
        // Only request code 213 with RESULT_OK is handled; a missing data URI or path shows the
        // permission message and returns.
        if (requestCode == 213 && resultCode == RESULT_OK) {
            if (data == null || data.getData() == null || data.getData().getPath() == null) {
                Toast.makeText(this, getString(R.string.msg_need_write_setting_permission), Toast.LENGTH_SHORT).show();
                return;
            }
            String songPath = null;
            try {
                String stringExtra = data.getData().getPath();
                // An empty resolved path throws UnsupportedOperationException, which the catch
                // below turns into a null songPath.
                if (PathUtils.resolvePath(stringExtra).equals(str)) {
                    data.getData();
                    // Content URIs without a resolvable file path are not handled
                    throw new UnsupportedOperationException("Method not decompiled: com.sigmacode.photovideomaker.foldergallery.p196f.C6128f.m24013b(android.content.Context, android.net.Uri):java.lang.String");
                } else {
                    songPath = PathUtils.resolvePath(stringExtra);
                }
            } catch (Exception e) {
                e.printStackTrace();
                songPath = null;
            }
            try {
                // Paths ending in any listed extension skip the metadata read; the others are
                // opened with MediaMetadataRetriever for title and duration.
                if (songPath != null && !songPath.endsWith(".ac3") && !songPath.endsWith(".amr") && !songPath.endsWith(".ape") && !songPath.endsWith(".mp4") && !songPath.endsWith(".avi") && !songPath.endsWith(".flv") && !songPath.endsWith(".3gp") && !songPath.endsWith(".mkv")) {
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    try {
                        mediaMetadataRetriever.setDataSource(songPath);
                        if (TextUtils.isEmpty(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))) {
                            songPath.substring(songPath.lastIndexOf("/") + 1);
                        }
                        Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).intValue();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mediaMetadataRetriever.release();
                        songPath.substring(songPath.lastIndexOf("/") + 1, songPath.lastIndexOf("."));
                    }
                }
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.msg_need_write_setting_permission), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            // Every path that gets past the data check ends with this toast.
            Toast.makeText(this, getString(R.string.msg_need_write_setting_permission), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Next wraps past the last song back to 0, and previous stops at 0. Play falls out of the
     * switch into playAt(selectedIndex), which pauses, resumes or loads according to playState.
     * The add-music layout is handled after the switch and performs the trim. For example, with 3
     * songs at index 2, next sets playState to idle and plays index 0.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.tv_add_music) {
            switch (id) {
                case R.id.iv_next:
                    if (this.songs.size() > 0) {
                        this.playState = 0;
                        if (this.selectedIndex < this.songs.size() - 1) {
                            this.selectedIndex++;
                        } else {
                            this.selectedIndex = 0;
                        }
                        playAt(this.selectedIndex);
                        return;
                    }
                    return;
                case R.id.iv_play:
                    break;
                case R.id.iv_previous:
                    if (this.songs.size() > 0) {
                        this.playState = 0;
                        // An index past the end, which a shrunken list could leave, restarts at 0
                        // instead of stepping back.
                        if (this.selectedIndex > this.songs.size() - 1) {
                            this.selectedIndex = 0;
                        } else {
                            int i = this.selectedIndex;
                            if (i > 0) {
                                this.selectedIndex = i - 1;
                            }
                        }
                        playAt(this.selectedIndex);
                        return;
                    }
                    return;
                default:
                    return;
            }
            playAt(this.selectedIndex);
            return;
        }

        // Trim path: pause any preview first, so the file is not being played while ffmpeg reads
        // it.
        MediaPlayer mediaPlayer2 = this.mediaPlayer;
        if (mediaPlayer2 != null && mediaPlayer2.isPlaying()) {
            this.mediaPlayer.pause();
            this.playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        }
        String str = this.sourcePath;
        if (str != null) {
            // The output always goes to the same temp1.mp3 under a hidden folder on external
            // storage, and any earlier copy is deleted first.
            File cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BsSlideShow/.temp_audio");
            if(!cacheDir.exists())
                cacheDir.mkdirs();
            File file = new File(cacheDir,
                    "temp1.mp3");
            if (file.exists()) {
                FileUtils.deleteFile(file);
            }
            this.tempAudioPath = file.getAbsolutePath();
            // Start and length are truncated to whole seconds. A range of 12500 ms to 47900 ms
            // gives -ss 12 and -t 47 - 12 = 35.
            int minValue = Integer.parseInt("" + this.rangeSeekBar.getSelectedMinValue());
            String maxValue = String.valueOf(this.rangeSeekBar.getSelectedMaxValue());
            int startSeconds = minValue / 1000;
            this.trimLength = (Integer.parseInt("" + maxValue) / 1000) - startSeconds;
            if (this.trimLength > 0) {
                // ffmpeg arguments: read sourcePath, seek to startSeconds and take trimLength
                // seconds, writing to the temp path. With these arguments the output is
                // re-encoded, with its format chosen from the .mp3 extension.
                String[] commands = {
                        "-i",
                        this.sourcePath,
                        "-ss",
                                "" + startSeconds,
                        "-t",
                                String.valueOf(this.trimLength),
                        this.tempAudioPath
                };
                // Sources whose path does not contain .aac, .wav or .m4a instead map only the
                // input's audio streams and copy them without re-encoding.
                if (!this.sourcePath.contains(".aac") && !this.sourcePath.contains(".wav") && !this.sourcePath.contains(".m4a")) {
                    commands = new String[]{
                            "-i",
                            this.sourcePath,
                            "-ss",
                                    "" + startSeconds,
                            "-t",
                                    String.valueOf(this.trimLength),
                            "-map",
                            "0:a",
                            "-c",
                            "copy",
                            this.tempAudioPath
                    };
                }
                // A non-cancelable indeterminate dialog blocks the screen while the ffmpeg task
                // runs with a ProcessCallback bound to this activity.
                this.progressDialog = new ProgressDialog(this);
                this.progressDialog.setProgressStyle(0);
                this.progressDialog.setTitle(R.string.progress_dialog_saving);
                this.progressDialog.setIndeterminate(true);
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();

                FfmpegTask ffmpegTask = new FfmpegTask();
                ffmpegTask.callback = new ProcessCallback(this);
                ffmpegTask.execute(new String[][]{commands});
                return;
            }
            Toast.makeText(this, getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, getString(R.string.choose_other_file), Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds the toolbar, search view and controls, registers this activity for control clicks,
     * then loads the music list in the background; playback begins only after a row is chosen.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_music);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("Music");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
        toolbar.n(R.menu.menu_search_song);
        // The pick-file menu item is always hidden on this screen.
        toolbar.getMenu().findItem(R.id.item_pick_file).setVisible(false);
        this.searchView = (SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView();
        this.searchView.setOnQueryTextListener(new SearchQueryListener(this));
        this.searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this));

        this.noAudioText = (TextView) findViewById(R.id.tv_no_audio);
        this.nextButton = (ImageView) findViewById(R.id.iv_next);
        this.playButton = (ImageView) findViewById(R.id.iv_play);
        this.previousButton = (ImageView) findViewById(R.id.iv_previous);
        this.recyclerView = (RecyclerView) findViewById(R.id.rvMusicList);
        this.songNameText = (TextView) findViewById(R.id.tv_name_song);
        this.addMusicLayout = (RelativeLayout) findViewById(R.id.tv_add_music);
        this.rangeSeekBar = (RangeSeekBar) findViewById(R.id.rangeSeekbar);

        this.nextButton.setOnClickListener(this);
        this.playButton.setOnClickListener(this);
        this.addMusicLayout.setOnClickListener(this);
        this.previousButton.setOnClickListener(this);

        this.controlsView = findViewById(R.id.lnView);

        new LoadSongsTask().execute();
    }

    /**
     * The back menu is inflated only once a real track path has replaced the "record" marker;
     * otherwise the menu is cleared.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        if (TextUtils.isEmpty(this.currentSource) || !this.currentSource.equals("record")) {
            getMenuInflater().inflate(R.menu.menu_back, menu);
        } else {
            menu.clear();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Releases the player and removes every pending handler callback, which also stops the
     * self-repeating end-of-range poll that reads mediaPlayer.
     */
    public void onDestroy() {
        MediaPlayer mediaPlayer2 = this.mediaPlayer;
        if (mediaPlayer2 != null) {
            mediaPlayer2.stop();
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        Handler handler2 = this.handler;
        if (handler2 != null) {
            handler2.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // A matching item id triggers onBackPressed, and the call still goes on to the superclass
        // handler.
        if (item.getItemId() == 16908332) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onPause() {
        super.onPause();
        // Pausing here stops audio when the activity leaves the foreground and leaves playState
        // paused, so play resumes rather than reloads.
        pausePlayback();
    }

    public void onPointerCaptureChanged(boolean z) {
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Returns false if the file does not exist. Otherwise it looks up MediaStore audio rows with
     * the same _data path and updates them with the new values. When no row matches it inserts one
     * and broadcasts a media-scan intent carrying the URI returned by the insert, then returns
     * true.
     */
    public boolean insertAudioIntoMediaStore(Context context, String filePath, String title) {
        if (!new File(filePath).exists()) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("mime_type", "audio/*");
        values.put("title", title);
        values.put("artist", "Artist");
        values.put("album", "Album");
        values.put("is_music", Boolean.valueOf(true));
        values.put("_data", filePath);
        // Duration comes from MediaUtils.getDuration for the file on disk, not from any earlier
        // MediaStore entry.
        values.put("duration", Integer.valueOf(MediaUtils.getDuration(filePath)));
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[]{filePath}, null);
        if (cursor != null && cursor.getCount() > 0) {
            resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "_data = ?", new String[]{filePath});
            cursor.close();
        } else {
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)));
        }
        return true;
    }

    /**
     * Has an effect only when a player exists; even if the player was not playing, the state
     * becomes paused, so the next playAt resumes instead of reloading.
     */
    public void pausePlayback() {
        MediaPlayer mediaPlayer2 = this.mediaPlayer;
        if (mediaPlayer2 != null) {
            if (mediaPlayer2.isPlaying()) {
                this.mediaPlayer.pause();
            }
            this.playButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            this.playState = this.statePaused;
        }
    }

    /**
     * Shows a wait dialog, queries MediaStore off the main thread into the activity's lists, then
     * builds the list and range bar on the main thread.
     */
    public class LoadSongsTask extends AsyncTask<Void, Void, Void> {

        public ProgressDialog progressDialog;

        public void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(SongEditActivity.this);
            this.progressDialog.setTitle(SongEditActivity.this.getString(R.string.please_wait));
            this.progressDialog.setMessage(SongEditActivity.this.getString(R.string.loading_music));
            this.progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            // songs starts as a full copy of allTracks, and the first track becomes currentTrack.
            // When none is found, currentSource stays "record", which onPostExecute uses to show
            // the empty state.
            SongEditActivity.this.allTracks.clear();
            SongEditActivity.this.allTracks.addAll(getAllTracks());
            SongEditActivity.this.songs.clear();
            SongEditActivity.this.songs.addAll(SongEditActivity.this.allTracks);
            String sourcePath = "record";
            if (SongEditActivity.this.songs != null && SongEditActivity.this.songs.size() > 0) {
                SongEditActivity.this.currentTrack = (AudioTrack) SongEditActivity.this.songs.get(0);
                sourcePath = SongEditActivity.this.currentTrack.path;
            }
            SongEditActivity.this.currentSource = sourcePath;
            return null;
        }

        /**
         * Queries music rows only, sorted by title ascending. A row is skipped when its path or
         * duration is null, its duration is not a number, or it is zero or negative. For example,
         * a duration of "0" is dropped and "abc" is caught and dropped. The first moveToNext is
         * checked before the do-while, so the loop starts on the first row.
         */
        private ArrayList<AudioTrack> getAllTracks() {
            ArrayList<AudioTrack> list = new ArrayList<>();
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Uri albumUri = Uri.parse("content://media/external/audio/albumart");
            Cursor cursor = SongEditActivity.this.getContentResolver().query(uri, new String[]{"_id", "title", "artist", "album", "duration", "_data", "album_id", "date_modified"}, "is_music=1", null, "title ASC");
            if (cursor != null && cursor.moveToNext()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String album = cursor.getString(cursor.getColumnIndex("album"));
                    String artist = cursor.getString(cursor.getColumnIndex("artist"));
                    String data = cursor.getString(cursor.getColumnIndex("_data"));
                    String duration = cursor.getString(cursor.getColumnIndex("duration"));
                    int albumId = cursor.getInt(cursor.getColumnIndex("album_id"));
                    String date = cursor.getString(cursor.getColumnIndex("date_modified"));
                    // The album-art URI is built from album_id for each row but is not stored in
                    // the AudioTrack.
                    Uri albumArtUri = ContentUris.withAppendedId(albumUri, (long) albumId);
                    if (!(data == null || duration == null)) {
                        try {
                            if (Long.parseLong(duration) > 0) {
                                AudioTrack audioTrack = new AudioTrack(id, title, data, Long.parseLong(duration));
                                list.add(audioTrack);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } while (cursor.moveToNext());
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
            return list;
        }

        /**
         * With a loaded track it fills the list, sets the range bar to the first track's duration
         * and shows its title. The controls stay hidden until a row click makes them visible. With
         * no track it shows the no-audio text and a toast.
         */
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            this.progressDialog.dismiss();
            if (!SongEditActivity.this.currentSource.equals("record")) {
                SongEditActivity.this.noAudioText.setVisibility(View.GONE);
                SongEditActivity.this.controlsView.setVisibility(View.GONE);
                SongEditActivity.this.adapter = new MusicListAdapter(SongEditActivity.this.songs, SongEditActivity.this);
                RecyclerView recyclerView = SongEditActivity.this.recyclerView;
                SongEditActivity.this.getApplicationContext();
                recyclerView.setLayoutManager(new LinearLayoutManager(1, false));
                SongEditActivity.this.recyclerView.setItemAnimator(new k());
                SongEditActivity.this.recyclerView.setAdapter(SongEditActivity.this.adapter);

                String currentSource = SongEditActivity.this.currentSource;
                SongTitleHelper songTitleHelper = new SongTitleHelper(SongEditActivity.this, currentSource);
                // The range spans 0 to the duration MediaUtils reports for currentSource, which
                // must fit in an int; range changes go to a RangeChangeListener bound to this
                // activity.
                SongEditActivity.this.rangeSeekBar.setRangeValues(Integer.valueOf(0), Integer.valueOf(Integer.parseInt(String.valueOf(MediaUtils.getDuration(currentSource)))));
                SongEditActivity.this.rangeSeekBar.setSelectedMinValue(Integer.valueOf(0));
                SongEditActivity.this.rangeSeekBar.setSelectedMaxValue(Integer.valueOf(Integer.parseInt(String.valueOf(MediaUtils.getDuration(currentSource)))));
                SongEditActivity.this.rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeChangeListener(SongEditActivity.this));
                SongEditActivity.this.songNameText.setText(songTitleHelper.title);
                SongEditActivity.this.r().j();
            } else if (SongEditActivity.this.songs == null || SongEditActivity.this.songs.size() == 0) {
                SongEditActivity.this.noAudioText.setVisibility(View.VISIBLE);
                SongEditActivity.this.controlsView.setVisibility(View.GONE);
                Toast.makeText(SongEditActivity.this.getApplicationContext(), SongEditActivity.this.getString(R.string.no_music), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows each AudioTrack's title and formatted duration, and forwards row clicks to the
     * activity, which drives playback.
     */
    public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.SongViewHolder> {
        public ArrayList<AudioTrack> songs;
        public SongSelectListener listener;
        /**
         * Only position 0 is ever marked here, in the constructor; the binding code shown does not
         * read it.
         */
        public SparseBooleanArray selectedPositions = new SparseBooleanArray();

        public class SongViewHolder extends RecyclerView.ViewHolder {
            public TextView durationView;
            public TextView titleView;

            public SongViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tv_name_song);
                durationView = (TextView) itemView.findViewById(R.id.tv_time);
                // Before playAt runs, the row click drops search focus and clears pickedTracks so
                // the tapped song is used. It also stores the position, forces playState idle so
                // playAt takes the load branch, shows the controls and clears resetPending, so the
                // index is not reset to 0.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SongSelectListener selectListener = MusicListAdapter.this.listener;
                        int position = SongViewHolder.this.e();
                        // The listener is cast straight to SongEditActivity, so the adapter only
                        // works when this activity is passed as the listener.
                        SongEditActivity activity = (SongEditActivity) selectListener;
                        SearchView activitySearchView = activity.searchView;
                        if (activitySearchView != null) {
                            activitySearchView.clearFocus();
                        }
                        if (activity.pickedTracks.size() > 0) {
                            activity.pickedTracks.clear();
                        }
                        activity.selectedIndex = position;
                        activity.playState = 0;
                        View activityControlsView = activity.controlsView;
                        activityControlsView.getVisibility();
                        activityControlsView.setVisibility(View.VISIBLE);
                        boolean resetPending = activity.resetPending;
                        if (resetPending) {
                            activity.resetPending = !resetPending;
                        }
                        activity.playAt(activity.selectedIndex);
                    }
                });
            }
        }

        /**
         * The adapter keeps the list it is given, so later changes to the activity's songs list
         * show up on the next bind.
         */
        public MusicListAdapter(ArrayList<AudioTrack> songs, SongSelectListener listener) {
            this.songs = songs;
            this.selectedPositions.put(0, true);
            this.listener = listener;
        }

        @Override
        public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_list, parent, false));
        }

        @Override
        public void onBindViewHolder(SongViewHolder holder, int position) {
            holder.titleView.setText(((AudioTrack) this.songs.get(position)).title);
            // Durations are passed to MediaUtils.formatTime as stored, in milliseconds from
            // MediaStore.
            holder.durationView.setText(MediaUtils.formatTime(((AudioTrack) this.songs.get(position)).duration));
        }

        public int getItemCount() {
            return this.songs.size();
        }
    }


}
