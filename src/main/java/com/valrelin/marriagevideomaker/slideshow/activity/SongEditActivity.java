/*
 * Screen for choosing the background song of a slideshow and trimming it to a start and end range.
 * Device audio loads off the main thread through RxJava into a list; a list tap, the previous or
 * next buttons, or an external file result all call PlayMusicPosition. That method uses
 * music_start_pause to pause, resume, or load and preview a track with MediaPlayer. A handler task
 * repeating every second pauses the preview near the selected end. The top-bar next button stores
 * the title, path and millisecond range in the SlideMusicList singleton, sets RESULT_OK and
 * finishes.
 */
package com.valrelin.marriagevideomaker.slideshow.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.slideshow.adapter.SongAdapter;
import com.valrelin.marriagevideomaker.slideshow.data.MusicData;
import com.valrelin.marriagevideomaker.slideshow.utils.AppUtils;
import com.valrelin.marriagevideomaker.slideshow.utils.FileUtils;
import com.valrelin.marriagevideomaker.slideshow.utils.SlideMusic;
import com.valrelin.marriagevideomaker.slideshow.utils.SlideMusicList;
import com.valrelin.marriagevideomaker.slideshow.utils.Utils;
import com.valrelin.marriagevideomaker.slideshow.view.RangeSeekBar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Acts as the click listener for every button and as the SongAdapter callback, so all selection
 * paths meet in PlayMusicPosition. Range values are treated as milliseconds: they go straight to
 * MediaPlayer.seekTo and are divided by 1000 to get seconds.
 */
public class SongEditActivity extends AppCompatActivity implements SongAdapter.SongInterface, View.OnClickListener {

    public ImageView iv_play;
    public RangeSeekBar<Integer> rangeSeekbar;
    public SearchView searchview;
    // 0 = not started, 1 = playing, 2 = paused
    public int music_start_pause = 0;
    /**
     * Runs the once-a-second end-of-range watcher posted by PlayMusicPosition; onDestroy clears
     * it.
     */
    public final Handler music_pause_handler;
    public MediaPlayer mediaplayer = null;
    /**
     * Set by the end-of-range watcher so that the next resume rewinds to the selected start
     * instead of continuing from the end.
     */
    public boolean MusicPause = false;

    private LottieAnimationView progressbar;
    private RecyclerView rvMusicList;
    private TextView tv_name_song, tv_no_audio;
    private View lnView;
    /**
     * Backs the SongAdapter, so the index a row tap passes in is an index into this list.
     */
    private ArrayList<MusicData> list_music;
    private SongAdapter songadapter;
    private MusicData musicdata;
    /**
     * The value "record" means no track is available; onCreateOptionsMenu and loadMusicList both
     * test for it.
     */
    private String musicpath = "record";
    /**
     * Holds at most one externally picked file, because it is cleared before each add. While it is
     * non-empty, PlayMusicPosition plays it and ignores the index it is given.
     */
    private ArrayList<MusicData> list_music_next_previous;
    private int next_previous_position = 0;
    private ArrayList<MusicData> search_music_list;
    /**
     * When set, the next load plays row 0 instead of the stored index. Only OnSongClick and
     * PlayMusicPosition clear it here.
     */
    private boolean search_text_change = false;
    /**
     * Set whenever the user drags the range, so the next resume seeks to the new start.
     */
    private boolean range_seek_value_chang = false;

    /**
     * Set when the chosen file fails to load or play. While it is set, the top-bar next button
     * refuses to return a result.
     */
    private boolean music_file_error;

    /**
     * Kept so onDestroy can cancel the background music query, and loadMusicList will not run
     * against a destroyed screen.
     */
    private Disposable disposable;

    /**
     * Handler() binds to the looper of the thread that builds the activity, which is the main
     * thread, so watcher callbacks may touch views.
     */
    public SongEditActivity() {
        list_music = new ArrayList<>();
        list_music_next_previous = new ArrayList<>();
        music_pause_handler = new Handler();
        search_music_list = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slideshow_activity_select_music);
        // After a process restore with no selected images there is nothing to add music to, so the
        // screen closes instead of loading.
        if (savedInstanceState != null && MyApplication.MyApp().GetSelectedImage().size() == 0) {
            finish();
        } else {
            ObjectDefine();
        }
    }

    private void ObjectDefine() {

        progressbar = findViewById(R.id.progressbar);
        findViewById(R.id.top_bar_back_button).setOnClickListener(SongEditActivity.this);
        findViewById(R.id.top_bar_next_button).setOnClickListener(SongEditActivity.this);

        tv_no_audio = findViewById(R.id.tv_no_audio);
        iv_play = findViewById(R.id.iv_play);
        rvMusicList = findViewById(R.id.rvMusicList);
        tv_name_song = findViewById(R.id.tv_name_song);
        rangeSeekbar = findViewById(R.id.rangeSeekbar);

        ImageView iv_next = findViewById(R.id.iv_next);
        iv_next.setOnClickListener(SongEditActivity.this);
        iv_play.setOnClickListener(SongEditActivity.this);

        ImageView iv_previous = findViewById(R.id.iv_previous);
        iv_previous.setOnClickListener(SongEditActivity.this);

        lnView = findViewById(R.id.lnView);

        // Load the device's music in the background and show it on the main thread
        disposable = Observable.fromCallable(new Callable() {
            @Override
            public List<MusicData> call() throws Exception {
                return AppUtils.GetAllMusic(getApplicationContext());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object obj) throws Exception {
                loadMusicList((List<MusicData>) obj);
            }
        });
    }


    /**
     * Copies the query result into both the display list and the search copy, then takes the first
     * song as the default track. With an empty result, musicpath stays "record" and only the
     * no-audio message shows. The controls and the next button stay hidden until a song is chosen.
     */
    public void loadMusicList(List<MusicData> list) throws Exception {
        search_music_list.clear();
        search_music_list.addAll(list);
        list_music.clear();
        list_music.addAll(list);
        if (list_music != null && list_music.size() > 0) {
            musicdata = list_music.get(0);
            musicpath = musicdata.GetMusicPath();
        } else {
            musicpath = "record";
        }

        if (!musicpath.equals("record")) {
            tv_no_audio.setVisibility(View.GONE);

            lnView.setVisibility(View.GONE);
            findViewById(R.id.top_bar_next_button).setVisibility(View.GONE);

            songadapter = new SongAdapter(list_music, this);
            rvMusicList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
            rvMusicList.setItemAnimator(new DefaultItemAnimator());
            rvMusicList.setAdapter(songadapter);

            rvMusicList.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (searchview != null) {
                        searchview.clearFocus();
                    }
                }
            });

            // The range starts as the whole track: 0 to the file's duration, with both thumbs at
            // the ends.
            rangeSeekbar.setAbsoluteMinMax(0, Utils.GetMusicPathDuration(musicpath));
            rangeSeekbar.setSelectedMinValue(0);
            rangeSeekbar.setSelectedMaxValue(Utils.GetMusicPathDuration(musicpath));
            rangeSeekbar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar<Integer> bar, Integer num, Integer minValue) {
                    range_seek_value_chang = true;
                    MusicPause();
                    int selectedMaxValue = rangeSeekbar.getSelectedMaxValue() / 1000;
                    int selectedMinValue = rangeSeekbar.getSelectedMinValue() / 1000;
                    if (selectedMaxValue - selectedMinValue == 0) {
                        Toast.makeText(SongEditActivity.this, getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            if (musicpath != null) {
                tv_name_song.setText(new File(musicpath).getName());
            }

        } else {
            if (list_music != null && list_music.size() == 0) {
                tv_no_audio.setVisibility(View.VISIBLE);
                lnView.setVisibility(View.GONE);
                findViewById(R.id.top_bar_next_button).setVisibility(View.GONE);

                Toast.makeText(this, getString(R.string.no_music), Toast.LENGTH_LONG).show();
            }
        }
        progressbar.setVisibility(View.GONE);
    }

    /**
     * Does nothing when no player exists. Otherwise it sets state 2 even if the player had already
     * stopped on its own, so the next tap on play takes the resume branch.
     */
    private void MusicPause() {
        if (mediaplayer != null) {
            if (mediaplayer.isPlaying()) {
                mediaplayer.pause();
            }
            iv_play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            music_start_pause = 2;
        }
    }

    /**
     * Acts on music_start_pause. State 1 pauses; state 2 resumes the current player; state 0 loads
     * a track at index i. Callers that want a new track set the state to 0 before calling.
     */
    public void PlayMusicPosition(int i) {
        if (music_start_pause == 1) {
            MusicPause();
        } else if (music_start_pause == 2) {

            // Resume is refused when the range covers less than one whole second in integer
            // seconds, the same check the range listener uses.
            int selectedMaxValue = rangeSeekbar.getSelectedMaxValue() / 1000;
            int selectedMinValue = rangeSeekbar.getSelectedMinValue() / 1000;
            if (selectedMaxValue - selectedMinValue == 0) {
                Toast.makeText(this, getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
            } else {
                if (mediaplayer != null) {
                    mediaplayer.start();
                    if (range_seek_value_chang) {
                        mediaplayer.seekTo(rangeSeekbar.getSelectedMinValue());
                        range_seek_value_chang = false;
                    } else {
                        mediaplayer.start();
                    }
                    // After the end-of-range watcher has paused at the end, playback goes back to
                    // the selected start rather than playing past the end.
                    if (MusicPause) {
                        MusicPause = false;
                        mediaplayer.seekTo(rangeSeekbar.getSelectedMinValue());
                    }
                    iv_play.setImageResource(R.drawable.ic_pause_black_24dp);
                    music_start_pause = 1;
                }
            }
        } else {

            music_file_error = false;
            next_previous_position = i;
            // A picked external file always wins and is played from index 0. Otherwise the index
            // resets to 0 after a search change, or is clamped to the last row: with 5 songs and i
            // = 7, the index becomes 4.
            if (list_music_next_previous.size() > 0) {
                next_previous_position = 0;
                musicdata = list_music_next_previous.get(next_previous_position);
            } else {
                if (search_text_change) {
                    search_text_change = false;
                    next_previous_position = 0;
                } else if (next_previous_position >= list_music.size() - 1) {
                    next_previous_position = list_music.size() - 1;
                }
                musicdata = list_music.get(next_previous_position);
            }
            musicpath = musicdata.GetMusicPath();
            tv_name_song.setText(musicdata.GetTitle());

            // The range for the new track uses the duration stored in its MusicData, cast to int
            // milliseconds.
            rangeSeekbar.setAbsoluteMinMax(0, (int) musicdata.GetMusicDuration());
            rangeSeekbar.setSelectedMinValue(0);
            rangeSeekbar.setSelectedMaxValue((int) musicdata.GetMusicDuration());
            rangeSeekbar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar<Integer> bar, Integer num, Integer minValue) {
                    range_seek_value_chang = true;
                    MusicPause();
                    int selectedMaxValue = rangeSeekbar.getSelectedMaxValue() / 1000;
                    int selectedMinValue = rangeSeekbar.getSelectedMinValue() / 1000;
                    if (selectedMaxValue - selectedMinValue == 0) {
                        Toast.makeText(SongEditActivity.this, getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            iv_play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            music_start_pause = 0;

            // Any earlier player is stopped and released before a new one is made. Failures here
            // are only logged so that loading the new track still goes ahead.
            try {
                if (mediaplayer != null) {
                    mediaplayer.stop();
                    mediaplayer.reset();
                    mediaplayer.release();
                    mediaplayer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The state becomes playing before preparation, so a tap during preview pauses. The
            // error paths below put it back to 0.
            music_start_pause = 1;
            // The file is only opened when the range spans at least one whole second.
            if (rangeSeekbar.getSelectedMaxValue() / 1000 - rangeSeekbar.getSelectedMinValue() / 1000 > 0) {
                try {
                    if (mediaplayer == null) {
                        mediaplayer = new MediaPlayer();
                    } else {
                        mediaplayer.stop();
                        mediaplayer.reset();
                    }
                    mediaplayer.setDataSource(musicdata.GetMusicPath());
                    mediaplayer.prepare();
                    // Once prepared, playback starts and jumps to the selected start.
                    mediaplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.start();
                            mediaPlayer.seekTo(rangeSeekbar.getSelectedMinValue());
                        }
                    });

                    // When the track finishes, state 0 means the next play tap reloads the current
                    // index.
                    mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            iv_play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                            music_start_pause = 0;
                        }
                    });

                    mediaplayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            music_file_error = true;
                            music_start_pause = 0;
                            iv_play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                            Toast.makeText(SongEditActivity.this, getString(R.string.choose_other_file), Toast.LENGTH_SHORT).show();
                            // Returning false makes MediaPlayer also call the completion listener.
                            // The error flag stays set so the top-bar next button refuses this
                            // file.
                            return false;
                        }
                    });

                    iv_play.setImageResource(R.drawable.ic_pause_black_24dp);
                } catch (IOException e) {
                    music_file_error = true;
                    music_start_pause = 0;
                    iv_play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                    Toast.makeText(this, getString(R.string.choose_other_file), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
            }
            // Every second, pause playback once it reaches the end of the selected range
            music_pause_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mediaplayer != null) {
                        try {
                            if (mediaplayer.getCurrentPosition() >= rangeSeekbar.getSelectedMaxValue() - 1000) {
                                iv_play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                                MusicPause = true;
                                mediaplayer.pause();
                                music_start_pause = 2;
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                    music_pause_handler.postDelayed(this, 1000);
                }
            }, 1000);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; only results for request code 213 are handled here.
        if (resultCode == -1 && requestCode == 213) {
            if (data == null || data.getData() == null) {
                Toast.makeText(this, getString(R.string.not_support_this_file), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                String path = data.getData().getPath();
                // The path helper is tried first on the URI's own path. If it returns an empty
                // string, the path is resolved through the content resolver instead.
                if (!FileUtils.CheckSongPath(path).equals("")) {
                    path = FileUtils.CheckSongPath(path);
                } else {
                    path = FileUtils.getPathFromUri(this, data.getData());
                }
                if (path != null) {
                    File file = new File(path);
                    long duration = (long) Utils.GetMusicPathDuration(path);
                    // Files that are missing, or 1000 ms long or shorter, are rejected because no
                    // one-second range could be chosen.
                    if (!file.exists() || duration <= 1000) {
                        Toast.makeText(this,
                                getString(R.string.not_support_this_file), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    MusicData musicData = new MusicData();
                    musicData.SetMusicPath(path);
                    musicData.SetTitle(file.getName());
                    musicData.SetMusicDuration(duration);
                    // The picked file becomes the only entry of list_music_next_previous, and
                    // state 0 forces PlayMusicPosition to load it. The controls and the next
                    // button are shown so the choice can be returned.
                    next_previous_position = 0;
                    music_start_pause = 0;
                    list_music_next_previous.clear();
                    list_music_next_previous.add(musicData);
                    lnView.setVisibility(View.VISIBLE);
                    findViewById(R.id.top_bar_next_button).setVisibility(View.VISIBLE);
                    PlayMusicPosition(next_previous_position);
                    musicdata = musicData;
                } else {
                    Toast.makeText(this,
                            getString(R.string.not_support_this_file), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.not_support_this_file), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The back menu is inflated only while a real track path is set; with the "record" marker
        // the menu is left empty.
        if (TextUtils.isEmpty(musicpath) || !musicpath.equals("record")) {
            getMenuInflater().inflate(R.menu.menu_back, menu);
        } else {
            menu.clear();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Releases the player, drops every pending watcher run, and cancels the music query so no
        // callback reaches this finished screen.
        if (mediaplayer != null) {
            mediaplayer.stop();
            mediaplayer.reset();
            mediaplayer.release();
            mediaplayer = null;
        }
        if (music_pause_handler != null) {
            music_pause_handler.removeCallbacksAndMessages(null);
        }
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The action-bar home button behaves like the system back button.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses the preview; the state becomes 2, so returning and tapping
        // play resumes it.
        MusicPause();
    }

    @Override
    public void OnSongClick(int i, MusicData musicData) {
        if (searchview != null) {
            searchview.clearFocus();
        }
        if (list_music_next_previous.size() > 0) {
            list_music_next_previous.clear();
        }
        musicdata = musicData;
        next_previous_position = i;
        music_start_pause = 0;

        lnView.setVisibility(View.VISIBLE);
        findViewById(R.id.top_bar_next_button).setVisibility(View.VISIBLE);
        if (search_text_change) {
            search_text_change = false;
        }
        PlayMusicPosition(next_previous_position);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Next wraps around: with 3 songs, index 2 goes to 0. While a picked file is held, the
            // index still moves but the picked file is what replays.
            case R.id.iv_next:
                if (list_music.size() > 0) {
                    music_start_pause = 0;

                    if (next_previous_position < list_music.size() - 1) {
                        next_previous_position = next_previous_position + 1;
                    } else {
                        next_previous_position = 0;
                    }

                    PlayMusicPosition(next_previous_position);
                }
                return;
            // Play reuses the current index; music_start_pause decides whether this pauses,
            // resumes or loads.
            case R.id.iv_play:
                PlayMusicPosition(next_previous_position);
                return;
            // Previous does not wrap. Index 0 stays 0, and an index past the end resets to 0.
            case R.id.iv_previous:
                if (list_music.size() > 0) {
                    music_start_pause = 0;

                    if (next_previous_position > list_music.size() - 1) {
                        next_previous_position = 0;
                    } else if (next_previous_position > 0) {
                        next_previous_position = next_previous_position - 1;
                    }

                    PlayMusicPosition(next_previous_position);
                }
                break;
            case R.id.top_bar_back_button:
                onBackPressed();
                break;
            case R.id.top_bar_next_button:
                // The preview is paused first so nothing keeps playing after the screen returns.
                if (mediaplayer != null && mediaplayer.isPlaying()) {
                    mediaplayer.pause();
                    iv_play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                }
                // This check uses raw milliseconds, unlike the whole-second checks elsewhere. For
                // example, 4100 to 5000 ms (900 ms) fails here.
                if (rangeSeekbar.getSelectedMaxValue() - rangeSeekbar.getSelectedMinValue() < 1000) {
                    Toast.makeText(this, getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
                } else if (music_file_error) {
                    Toast.makeText(this, getString(R.string.choose_other_file), Toast.LENGTH_SHORT).show();
                } else {
                    if (musicdata != null) {
                        // Any earlier choice is cleared so the slideshow gets exactly one song,
                        // with its start and end in milliseconds. The caller receives RESULT_OK.
                        SlideMusicList.SlideMusicData().ClearMusicList();
                        SlideMusicList.SlideMusicData().SetMusicData(new SlideMusic(musicdata.GetTitle(), musicdata.GetMusicPath(), rangeSeekbar.getSelectedMinValue().longValue(), rangeSeekbar.getSelectedMaxValue().longValue()));
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
