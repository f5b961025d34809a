/*
 * Previews a photo slideshow before export and starts the export. Settings (selected images,
 * theme, frame, seconds per image) come from the shared MyApplication object, and
 * PreviewThemeMusic starts ImageCreatorService to render frames into myapp.videoImages. The
 * VideoAnimation runnable reposts itself on the Handler and calls updatePlayback on each tick.
 * That call shows the next rendered frame, moves the seek bar and shows the loader while rendering
 * lags. The soundtrack is either a copy of the theme's raw music or the user's choice, and is
 * seeked to follow the seek bar. Broadcasts from the service restart or end the preview, and the
 * save dialog checks a name before handing off to ProgressActivity.
 */
package com.valrelin.marriagevideomaker.slideshow.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.google.android.material.tabs.TabLayout;
import com.valrelin.marriagevideomaker.GeneralValues;
import com.valrelin.marriagevideomaker.InterstitialUtils;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.slideshow.ImageCreatorService;
import com.valrelin.marriagevideomaker.slideshow.THEMES;
import com.valrelin.marriagevideomaker.slideshow.data.ImageData;
import com.valrelin.marriagevideomaker.slideshow.data.MusicData;
import com.valrelin.marriagevideomaker.slideshow.fragment.AddImageFragment;
import com.valrelin.marriagevideomaker.slideshow.fragment.DialogExit;
import com.valrelin.marriagevideomaker.slideshow.fragment.FrameFragment;
import com.valrelin.marriagevideomaker.slideshow.fragment.ThemeFragment;
import com.valrelin.marriagevideomaker.slideshow.fragment.TimeFragment;
import com.valrelin.marriagevideomaker.slideshow.utils.AppUtils;
import com.valrelin.marriagevideomaker.slideshow.utils.PrefUtils;
import com.valrelin.marriagevideomaker.slideshow.utils.SlideMusic;
import com.valrelin.marriagevideomaker.slideshow.utils.SlideMusicList;
import com.valrelin.marriagevideomaker.slideshow.utils.SlideMusicPlayer;
import com.valrelin.marriagevideomaker.slideshow.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PreviewActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Save-name dialog; kept so a second tap on Next does not open another dialog and so the
     * tv_cancel/tv_next handlers can dismiss it.
     */
    private AlertDialog alertdialog;
    /**
     * Playback hysteresis flag set and cleared in updatePlayback: it turns true once enough
     * rendered frames lead the seek bar and false once the bar catches up.
     */
    private boolean buffering = false;

    public TextView tvEndTime, tvTime;
    public SeekBar sbPlayTime;

    public MyApplication myapp;
    public ArrayList<ImageData> selected_image_list;
    public final Handler handler = new Handler();
    public View ivPlayPause;
    /**
     * True only after the play fade-out has finished, false while that fade runs.
     */
    public boolean playPauseAnimDone = false;
    /**
     * Loader overlay; while it is VISIBLE, frames are not ready, and the Next button and
     * play/pause taps are refused.
     */
    private View flLoader;
    /**
     * True while the user drags the seek bar; onProgressChanged then clamps and seeks, and
     * updatePlayback leaves the bar position alone.
     */
    private boolean seeking = false;
    /**
     * Index of the next rendered frame, in seek-bar ticks: 50 ticks cover one image's duration.
     */
    public int progress = 0;
    private ImageView ivFrame;
    public ImageView previewImageView1;
    public boolean ApplyTheme = false;
    public EditText edtRename;
    private SlideMusic slidemusic;
    public SlideMusicPlayer slidemusicplayer;
    /**
     * Seconds each image is shown; it sets both the tick delay (video_time * 20 ms) and every time
     * label.
     */
    public float video_time = 2;
    public int frame_position = 0;
    public int theme_position = 0;
    /**
     * Drawable resource id of the overlay frame, or -1 for no frame.
     */
    private int video_frame;
    /**
     * Set when the activity is recreated from saved state, so the next PreviewThemeMusic also sets
     * MyApplication.isBreak, and PlayMusic reapplies user-chosen music once.
     */
    private boolean restoredState = false;
    private boolean restoredMusic = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets restore flags, bails out with a toast when no images are selected, wires views and
        // receivers, then starts rendering and playback through PreviewThemeMusic.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slideshow_activity_preview);

        if (savedInstanceState != null) {
            // Activity is being recreated from a saved state
            restoredState = true;
            restoredMusic = true;
        }

        // With no selected images there is nothing to render, so the activity finishes before any
        // receiver is registered; onDestroy catches the resulting unregister failure.
        if (MyApplication.MyApp().GetSelectedImage().size() == 0) {
            Toast.makeText(getApplicationContext(), R.string.create_video_faild, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        findViewById(R.id.top_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.top_bar_next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving is only offered once the loader is gone; playback is paused first so
                // music and frames stop behind the dialog.
                if (flLoader.getVisibility() == View.GONE) {
                    if (!videoanimation.isPause()) {
                        videoanimation.pause();
                    }
                    showSaveDialog();
                } else {
                    Toast.makeText(PreviewActivity.this, getString(R.string.apply_theme), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // From API 33 a runtime receiver must declare whether it is exported; these actions are
        // internal, so RECEIVER_NOT_EXPORTED is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.MyReceiver, new IntentFilter("action_change_theme"),Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.MyReceiver, new IntentFilter("action_change_theme"));
        }
        slidemusicplayer = new SlideMusicPlayer(this);
        myapp = MyApplication.MyApp();
        // Frames left from an earlier preview are dropped so the seek bar's secondary progress
        // counts only frames rendered for this run.
        myapp.videoImages.clear();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        tvTime = this.findViewById(R.id.tvTime);
        ivFrame = this.findViewById(R.id.ivFrame);
        flLoader = this.findViewById(R.id.flLoader);
        sbPlayTime = this.findViewById(R.id.sbPlayTime);
        tvEndTime = this.findViewById(R.id.tvEndTime);
        ivPlayPause = this.findViewById(R.id.ivPlayPause);
        previewImageView1 = this.findViewById(R.id.previewImageView1);
        video_time = myapp.GetVideoTime();
        sbPlayTime.setOnSeekBarChangeListener(this);
        this.findViewById(R.id.video_clicker).setOnClickListener(this);

        theme_position = MyApplication.MyApp().GetThemePosition();
        frame_position = MyApplication.MyApp().GetFramePosition();
        video_time = MyApplication.MyApp().GetVideoTime();
        video_frame = MyApplication.MyApp().GetVideoFrame();
        SelectedFrame(video_frame, frame_position);
        selected_image_list = myapp.GetSelectedImage();
        // Fifty ticks per image transition: with 5 images the max is (5 - 1) * 50 = 200, and with
        // video_time 2 the end label is built from (5 - 1) * 2 = 8 seconds.
        sbPlayTime.setMax((selected_image_list.size() - 1) * 50);
        int TotalSeconds = (int) ((float) (selected_image_list.size() - 1) * video_time);
        tvEndTime.setText(Utils.ConvertToTime(TotalSeconds));
        if (myapp.GetSelectedImage().size() != 0) {
            // Shows the first selected photo at once, before the service has rendered any frame.
            Glide.with(this)
                    .load(myapp.GetSelectedImage().get(0).imagePath)
                    .override(1080, 1080)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(previewImageView1);
        }
        // Starts the frame service and the music; the loader stays until updatePlayback finds
        // enough frames.
        PreviewThemeMusic();

        PreviewAdapter PagerData = new PreviewAdapter(getSupportFragmentManager());
        ViewPager pager = findViewById(R.id.viewPager);
        pager.setAdapter(PagerData);
        // A limit of 4 keeps all four editor pages alive while switching tabs.
        pager.setOffscreenPageLimit(4);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(pager);
        // Icon order must match PreviewAdapter.getItem: theme, frame, time, edit images.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_theme);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_frame);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_time);
        tabLayout.getTabAt(3).setIcon(R.drawable.ic_edit);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Both selected and unselected states set the same icon for the tab, so tab icons
                // do not change with selection.
                switch (tab.getPosition()) {
                    case 0:
                        tabLayout.getTabAt(0).setIcon(R.drawable.ic_theme);
                        break;
                    case 1:
                        tabLayout.getTabAt(1).setIcon(R.drawable.ic_frame);
                        break;
                    case 2:
                        tabLayout.getTabAt(2).setIcon(R.drawable.ic_time);
                        break;
                    case 3:
                        tabLayout.getTabAt(3).setIcon(R.drawable.ic_edit);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        tabLayout.getTabAt(0).setIcon(R.drawable.ic_theme);
                        break;
                    case 1:
                        tabLayout.getTabAt(1).setIcon(R.drawable.ic_frame);
                        break;
                    case 2:
                        tabLayout.getTabAt(2).setIcon(R.drawable.ic_time);
                        break;
                    case 3:
                        tabLayout.getTabAt(3).setIcon(R.drawable.ic_edit);
                        break;
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The same receiver instance takes all four actions; one unregisterReceiver call in
        // onDestroy removes every filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.MyReceiver, new IntentFilter("fail_stop_service"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(this.MyReceiver, new IntentFilter("action_not_enough_space_storage"), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(this.MyReceiver, new IntentFilter("action_create_image_failed_v2"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.MyReceiver, new IntentFilter("fail_stop_service"));
            registerReceiver(this.MyReceiver, new IntentFilter("action_not_enough_space_storage"));
            registerReceiver(this.MyReceiver, new IntentFilter("action_create_image_failed_v2"));
        }
    }

    /**
     * Running byte total added to by DeleteFile on any thread; it is never reset in this class.
     */
    public static long deletedBytes = 0;

    /**
     * Delete all file recursively
     *
     * @param dir is directory to handle delete
     * @return true if directory or file is deleted, other wise it will return
     * false
     */
    public static boolean DeleteFile(File dir) {
        // Depth-first: children are deleted before their directory, because File.delete fails on a
        // non-empty directory. Returns false for null or missing input, and the result of child
        // deletions is ignored.
        if (dir != null && dir.exists()) {
            if (dir.isDirectory()) {
                File[] children = dir.listFiles();
                if (children != null && children.length > 0) {
                    for (File child : children) {
                        deletedBytes += child.length();
                        DeleteFile(child);
                    }
                }
            }
            // Delete the file itself, or the directory after its children
            deletedBytes += dir.length();
            return dir.delete();
        }
        return false;
    }

    /**
     * Empties every subfolder of the app's external Pictures directory, each on its own thread,
     * while the subfolders themselves are kept. The callback runs straight away and does not wait
     * for those threads.
     */
    public static void CleanStorage(final Context context, final ThemeFragment.ThemeCallback callback) {
        File storageFolder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageFolder.exists()) {
            File[] pathStrings = storageFolder.listFiles();
            if (pathStrings != null) {
                for (final File dir : pathStrings) {
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            File[] filesList = dir.listFiles();
                            if (filesList != null) {
                                for (File file : filesList) {
                                    DeleteFile(file);
                                }
                            }
                        }
                    };
                    thread.start();
                }
            }
        }
        if (callback != null) {
            callback.onThemeCallback();
        }
    }

    private void showSaveDialog() {

        // Guards against stacking a second save dialog when Next is tapped again.
        if (alertdialog != null && alertdialog.isShowing()) {
            return;
        }

        View view = getLayoutInflater().inflate(R.layout.slideshow_dialog_save_file, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        alertdialog = builder.create();
        edtRename = view.findViewById(R.id.edtRename);
        // Default name from the current time, e.g. Video_143005_250124 for 14:30:05 on 25 Jan
        // 2024; selectAll lets typing replace it.
        edtRename.setText("Video_" + new SimpleDateFormat("HHmmss_ddMMyy", Locale.ENGLISH).format(new Date()));
        edtRename.setSelection(edtRename.getText().length());
        edtRename.selectAll();
        // Both buttons route to this activity's onClick, which handles the tv_cancel and tv_next
        // ids.
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_next).setOnClickListener(this);
        edtRename.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && alertdialog.getWindow() != null) {
                    alertdialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        edtRename.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        alertdialog.show();
    }

    /**
     * One tick of the preview, called from VideoAnimation.run and from seek-bar drags. The
     * secondary progress is set to the number of rendered frames. Frames are shown only when the
     * bar lags them with buffering on, or when all frames exist. Otherwise the loader shows and
     * music pauses. At the end it wraps via SetStartEndTime, which pauses.
     */
    public synchronized void updatePlayback() {
        try {
            // Reaching the last tick resets to the start and pauses rather than looping on.
            if (progress >= sbPlayTime.getMax()) {
                progress = 0;
                videoanimation.SetStartEndTime();
            } else {
                sbPlayTime.setSecondaryProgress(myapp.videoImages.size());
                if (!buffering) {
                    // Playback resumes only with a lead of at least 60 rendered frames (just over
                    // one image at 50 ticks each) or when rendering is complete. This avoids
                    // stalling on every new frame.
                    if (sbPlayTime.getSecondaryProgress() - sbPlayTime.getProgress() >= 60
                            || sbPlayTime.getSecondaryProgress() == sbPlayTime.getMax()) {
                        buffering = true;
                    }
                } else {
                    // Stops playing once progress reaches the newest rendered frame, unless every
                    // frame is already rendered.
                    if (sbPlayTime.getProgress() >= sbPlayTime.getSecondaryProgress()
                            || sbPlayTime.getSecondaryProgress() == sbPlayTime.getMax()) {
                        buffering = false;
                    }
                }

                if ((sbPlayTime.getProgress() < sbPlayTime.getSecondaryProgress() && buffering)
                        || sbPlayTime.getSecondaryProgress() == sbPlayTime.getMax()) {
                    if (flLoader != null && flLoader.getVisibility() == View.VISIBLE) {
                        flLoader.setVisibility(View.GONE);
                    }
                    try {
                        if (videoanimation != null && !videoanimation.isPause()) {
                            // Music restarts only while playback is not paused, so a tick during a
                            // drag cannot start sound after the user paused.
                            slidemusicplayer.StartMusic();
                        }
                    }catch (IllegalStateException e){
                        e.printStackTrace();
                    }

                    // Keeps the index inside the rendered list; this branch is reached only when
                    // at least one frame exists.
                    progress %= myapp.videoImages.size();
                    // A time-based MediaStoreSignature gives every load a new cache key, so Glide
                    // does not reuse an earlier cached result for the same path.
                    Glide.with(this)
                            .setDefaultRequestOptions(new RequestOptions()
                                    .signature(new MediaStoreSignature("image/*",
                                            System.currentTimeMillis(),
                                            0)
                                    )
                                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                            .load(myapp.videoImages.get(progress))
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    previewImageView1.setImageDrawable(resource);
                                }
                            });
                    progress++;
                    if (!seeking) {
                        sbPlayTime.setProgress(progress);
                    }
                    // Elapsed seconds = ticks / 50 * video_time: with progress 75 and video_time 2
                    // that is 3 seconds, shown as 00:03.
                    int MinTime = (int) ((float) progress / 50.0F * video_time);
                    tvTime.setText(String.format(Locale.US, "%02d:%02d", (MinTime / 60), (MinTime % 60)));
                    MinTime = (int) ((float) (selected_image_list.size() - 1) * video_time);
                    tvEndTime.setText(String.format(Locale.US, "%02d:%02d", (MinTime / 60), (MinTime % 60)));
                } else {
                    if (flLoader != null && flLoader.getVisibility() == View.GONE) {
                        flLoader.setVisibility(View.VISIBLE);
                    }

                    try {
                        slidemusicplayer.PauseMusic();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles service broadcasts. A failure finishes the activity; low storage also resets shared
     * settings to defaults, cleans rendered images and cancels notification 1001; a theme change
     * replays only if PreviewThemeMusic had deferred.
     */
    private final BroadcastReceiver MyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "fail_stop_service":
                        Toast.makeText(getApplicationContext(), R.string.create_video_faild, Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case "action_not_enough_space_storage":
                        Toast.makeText(getApplicationContext(), getString(R.string.storage_space_not_enough), Toast.LENGTH_SHORT).show();
                        videoanimation.SetStartEndTime();
                        myapp.videoImages.clear();
                        myapp.selected_theme = THEMES.Shine;
                        myapp.SetVideoTime(2F);
                        MyApplication.isBreak = true;
                        CleanStorage(PreviewActivity.this, null);
                        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotifyManager.cancel(1001);
                        PreviewActivity.this.setResult(RESULT_OK);
                        finish();
                        break;
                    case "action_create_image_failed_v2":
                        Toast.makeText(PreviewActivity.this, getString(R.string.create_video_faild), Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case "action_change_theme":
                        // ApplyTheme is true only when PreviewThemeMusic returned early because
                        // MyApplication.ThemeChange was set, so this retries that deferred start.
                        if (ApplyTheme) {
                            PreviewThemeMusic();
                        }
                        break;
                }
            }
        }
    };

    /**
     * Stops the preview, fixes the output size at 960x960, writes the chosen frame overlay as a
     * PNG at AppUtils.framePath, then shows an interstitial and opens ProgressActivity with the
     * name the dialog checked.
     */
    private void SaveVideo() {
        MyApplication.isBreak = true;
        myapp.videoImages.clear();
        MyApplication.VIDEO_WIDTH = 960;
        MyApplication.VIDEO_HEIGHT = 960;
        if (video_frame != -1) {
            File desFile = AppUtils.framePath(this);
            // Any earlier overlay file is removed first, so the PNG written below replaces it.
            if (desFile.exists()) {
                desFile.delete();
            }
            try {
                // Resize bitmap
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), video_frame);
                int width = bmp.getWidth();
                int height = bmp.getHeight();
                // Width and height are scaled separately, so the overlay always becomes exactly
                // 960x960: a 1080x1080 frame scales by 960 / 1080 ≈ 0.889 on both axes, and a
                // non-square one is stretched.
                int newWidth = MyApplication.VIDEO_WIDTH;
                int newHeight = MyApplication.VIDEO_HEIGHT;
                // calculate the scale
                float scaleWidth = ((float) newWidth) / width;
                float scaleHeight = ((float) newHeight) / height;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, false);

                FileOutputStream out = new FileOutputStream(desFile);
                resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                resizedBitmap.recycle();
                System.gc();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Removing the pending tick stops updatePlayback from running while the ad and the next
        // screen open.
        handler.removeCallbacks(videoanimation);
        InterstitialUtils.InterstitialKey().Installation(this, new InterstitialUtils.AdsCallback() {
            @Override
            public void onAdFailed() {
                GeneralValues.DismissDialog();
            }

            @Override
            public void onAdLoaded() {
                GeneralValues.ShowDialog(PreviewActivity.this);
            }

            @Override
            public void onAdShow() {
                GeneralValues.DismissDialog();
            }

            @Override
            public void onAdClosed() {
                GeneralValues.DismissDialog();
                Intent intent = new Intent(PreviewActivity.this, ProgressActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The file name goes in EXTRA_TEXT with .mp4 added, the same form onClick checked
                // for an existing file.
                intent.putExtra(Intent.EXTRA_TEXT, edtRename.getText().toString().trim() + ".mp4");
                startActivity(intent);
                finish();
            }
        }, true, false);
    }

    /**
     * Resyncs music to the seek bar when frames are ready. Target ms = progress * (video_time *
     * 1000 / 50): progress 75 at video_time 2 gives 75 * 40 = 3000. It seeks only when the player
     * is more than 100 ms behind, so small drift does not cause constant seeks.
     */
    public void SetMusicTimeAndPlay() {
        if (flLoader.getVisibility() != View.VISIBLE) {
            long SeekPosition = (long) ((float) sbPlayTime.getProgress() * ((video_time * 1000f) / 50f));
            if (slidemusicplayer.GetCurrentPosition() < SeekPosition - 100) {
                slidemusicplayer.SetSeekPosition(SeekPosition);
                slidemusicplayer.StartMusic();
            }
        }
    }

    /**
     * Loads the first entry of the shared music list into the player; an empty list leaves the
     * current track and slidemusic unchanged.
     */
    public void SetMusicData() {
        if (SlideMusicList.SlideMusicData().GetMusicListSize() > 0) {
            slidemusic = SlideMusicList.SlideMusicData().GetMusicData(0);
            slidemusicplayer.SetSlideMusic(slidemusic);
        }
    }

    /**
     * Music offset for the current frame, wrapped by the track end: progress 100 at video_time 2
     * gives 4000 ms, and with endtime 3000 the seek goes to 1000 ms.
     */
    private void seekMusicToProgress() {
        if (progress > 0) {
            long SeekPosition = (int) (((float) progress / 50f * video_time) * 1000);
            SeekPosition = SeekPosition % slidemusic.endtime;
            slidemusicplayer.SetSeekPosition(SeekPosition);
        }
    }

    /**
     * Restarts rendering and playback from the beginning: resets progress and frame list,
     * recomputes seek max and end time, starts music, prepares the image folder and starts
     * ImageCreatorService with the saved theme. If MyApplication.ThemeChange is set it only marks
     * ApplyTheme and waits for action_change_theme.
     */
    public void PreviewThemeMusic() {
        if (restoredState) {
            restoredState = false;
            MyApplication.isBreak = true;
        }
        if (MyApplication.ThemeChange) {
            ApplyTheme = true;
            return;
        }
        ApplyTheme = false;
        progress = 0;
        myapp = MyApplication.MyApp();
        // Cleared before the service starts so the new render run proceeds; the stop paths set it
        // to true.
        MyApplication.isBreak = false;
        sbPlayTime.setProgress(progress);
        myapp.videoImages.clear();
        selected_image_list = myapp.GetSelectedImage();
        int TotalSeconds = (int) ((float) (selected_image_list.size() - 1) * video_time);
        sbPlayTime.setMax((selected_image_list.size() - 1) * 50);
        tvEndTime.setText(String.format(Locale.US, "%02d:%02d", (TotalSeconds / 60), (TotalSeconds % 60)));
        PlayMusic();
        AppUtils.prepareImageFolder(this);
        slidemusicplayer.SetSeekPosition(0);
        Intent intent = new Intent(this, ImageCreatorService.class);
        intent.putExtra("selected_theme", PrefUtils.getSelectedTheme(this));
        startService(intent);
    }

    /**
     * Same reset as the exit dialog: defaults restored (Shine theme, 2 seconds per image),
     * notification 1001 cancelled, RESULT_OK returned.
     */
    public void cancelAndFinish() {
        videoanimation.SetStartEndTime();
        myapp.videoImages.clear();
        myapp.selected_theme = THEMES.Shine;
        myapp.SetVideoTime(2F);
        MyApplication.isBreak = true;
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyManager.cancel(1001);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Without user-chosen music, a background thread copies the theme's raw audio to temp.mp3 in
     * the music folder and makes it the only entry in the shared music list. SetMusicData then
     * runs on the UI thread. Playback starts right away either way, so frames may show before the
     * track is set.
     */
    public void PlayMusic() {
        if (!myapp.selectmusic) {
            Thread thread = new Thread() {
                public void run() {
                    THEMES theme = myapp.selected_theme;
                    try {
                        File f = new File(AppUtils.getMusicFolder(PreviewActivity.this), "temp.mp3");
                        if (f.exists()) {
                            f.delete();
                        }
                        InputStream in = getResources().openRawResource(theme.getMusicResId());
                        FileOutputStream out = new FileOutputStream(f);
                        byte[] buff = new byte[1024];
                        int read;
                        // Copies in 1 KB chunks until read returns no more bytes.
                        while ((read = in.read(buff)) > 0) {
                            out.write(buff, 0, read);
                        }
                        in.close();
                        out.close();
                        // This MediaPlayer is prepared only to read the duration and is released
                        // in onPrepared; the SlideMusic entry takes its duration from
                        // Utils.GetMusicPathDuration.
                        final MediaPlayer mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(f.getAbsolutePath());
                        mediaPlayer.prepareAsync();
                        final MusicData musicData = new MusicData();
                        musicData.SetMusicPath(f.getAbsolutePath());
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                musicData.SetMusicDuration(mediaPlayer.getDuration());
                                mediaPlayer.stop();
                                mediaPlayer.reset();
                                mediaPlayer.release();
                            }
                        });
                        musicData.SetTitle("temp");
                        SlideMusicList.SlideMusicData().ClearMusicList();
                        SlideMusicList.SlideMusicData().SetMusicData(new SlideMusic(musicData.GetTitle(), musicData.GetMusicPath(), 0, Utils.GetMusicPathDuration(musicData.GetMusicPath())));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            SetMusicData();
                        }
                    });
                }
            };
            thread.start();
        } else {
            // With user music, the player is reloaded only once after recreation; otherwise the
            // track already loaded stays.
            if (restoredMusic) {
                restoredMusic = false;
                SetMusicData();
            }
        }
        videoanimation.play();
    }

    /**
     * Self-reposting timer that drives updatePlayback. pause() stops reposting by setting the flag
     * and fades the play icon in. play() posts the next tick and fades the icon out. Ticks are
     * video_time * 20 ms apart, so 50 ticks last video_time seconds: 40 ms at 2 seconds per image.
     */
    class VideoAnimation implements Runnable {
        boolean paused = false;

        public boolean isPause() {
            return paused;
        }

        /**
         * The pending tick still runs once more, but run() sees paused and does not repost.
         */
        public void pause() {
            paused = true;
            try {
                slidemusicplayer.PauseMusic();
            }catch (IllegalStateException e){
                e.printStackTrace();
            }

            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(500);
            fadeIn.setFillAfter(true);
            ivPlayPause.startAnimation(fadeIn);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    ivPlayPause.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        public void play() {
            paused = false;
            SetMusicTimeAndPlay();
            // Each call posts another tick, so removeCallbacks is used before this wherever
            // playback is restarted from a stopped state.
            handler.postDelayed(videoanimation, Math.round(video_time * 20));
            AlphaAnimation fadeIn = new AlphaAnimation(1.0f, 0.0f);
            fadeIn.setDuration(500);
            fadeIn.setFillAfter(true);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    ivPlayPause.setVisibility(View.VISIBLE);
                    playPauseAnimDone = false;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ivPlayPause.setVisibility(View.INVISIBLE);
                    playPauseAnimDone = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            ivPlayPause.startAnimation(fadeIn);
        }

        /**
         * Rewinds to the start and pauses: music stops and is reloaded from the shared list,
         * progress and labels go back to zero, and the end time is recomputed.
         */
        public void SetStartEndTime() {
            pause();
            slidemusicplayer.StopMusic();
            SetMusicData();
            progress = 0;
            sbPlayTime.setProgress(progress);
            tvTime.setText("00:00");
            int TotalSeconds = (int) ((float) (selected_image_list.size() - 1) * video_time);
            tvEndTime.setText(String.format(Locale.US, "%02d:%02d", (TotalSeconds / 60), (TotalSeconds % 60)));
        }

        @Override
        public void run() {
            // The tick runs updatePlayback before checking paused, so a tick already queued when
            // pause() was called still draws once.
            updatePlayback();
            if (!paused) {
                handler.postDelayed(videoanimation, Math.round(video_time * 20));
            }
        }
    }

    public final VideoAnimation videoanimation = new VideoAnimation();

    /**
     * Request 101 returns from SongEditActivity: user music is marked chosen and playback restarts
     * from zero. Request 103 returns from EditImageActivity: a reload flag restarts rendering, and
     * the loader shows only when reloading.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK) {
                    progress = 0;
                    myapp.selectmusic = true;
                    videoanimation.SetStartEndTime();
                    videoanimation.play();
                }
                break;
            case 103:
                if (resultCode == RESULT_OK) {
                    boolean isReload = data.getBooleanExtra("extra_reload_image", false);
                    if (isReload) {
                        MyApplication.isBreak = true;
                        PreviewThemeMusic();
                    }
                    setLoaderVisible(isReload);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Exit is confirmed by DialogExit; confirming resets shared settings, cancels notification
        // 1001 and returns RESULT_OK.
        new DialogExit(PreviewActivity.this, new DialogExit.DialogInterface() {
            @Override
            public void OnClickDialog() {
                videoanimation.SetStartEndTime();
                myapp.videoImages.clear();
                myapp.selected_theme = THEMES.Shine;
                myapp.SetVideoTime(2.0F);
                MyApplication.isBreak = true;
                NotificationManager mNotifyManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
                mNotifyManager.cancel(1001);
                setResult(RESULT_OK);
                finish();
            }
        }).DialogShow();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_clicker:
                // Play/pause toggling is ignored while the loader is showing, so playback cannot
                // start without rendered frames.
                if (flLoader.getVisibility() != View.VISIBLE) {
                    if (videoanimation.isPause()) {
                        videoanimation.play();
                    } else {
                        videoanimation.pause();
                    }
                }
                break;
            case R.id.tv_cancel:
                if (alertdialog != null && alertdialog.isShowing()) {
                    alertdialog.dismiss();
                }
                break;
            case R.id.tv_next:
                if (alertdialog != null && alertdialog.isShowing()) {
                    alertdialog.dismiss();
                }
                // The name is trimmed, then must be non-empty, free of characters
                // Utils.CheckSpecialCharacter rejects and not already used by an .mp4 in the save
                // folder; any failure leaves the dialog dismissed and shows a toast.
                String name = edtRename.getText().toString().trim();
                if (name.isEmpty() || name.matches("")) {
                    Toast.makeText(this, getString(R.string.please_input_name_video), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (Utils.CheckSpecialCharacter(name)) {
                    Toast.makeText(this, getString(R.string.name_file_can_not_contain_character), Toast.LENGTH_SHORT).show();
                    return;
                }
                File outputFile = new File(AppUtils.GetSaveVideoFolderPath() + File.separator + name + ".mp4");
                if (outputFile.exists()) {
                    Toast.makeText(this, getString(R.string.video_name_is_exist), Toast.LENGTH_SHORT).show();
                    return;
                }
                SaveVideo();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Music is stopped first so no sound outlives the activity.
        if (slidemusicplayer != null) {
            slidemusicplayer.StopMusic();
        }
        try {
            // A single unregister removes every action registered for MyReceiver; it throws if
            // onCreate finished before registering, which the catch absorbs.
            unregisterReceiver(this.MyReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
        frame_position = 0;
        theme_position = 0;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses whenever the activity leaves the foreground, for example for the ad or
        // an editor screen.
        videoanimation.pause();
        setLoaderVisible(false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.progress = progress;
        if (seeking) {
            int maxProgress = Math.min(progress, seekBar.getSecondaryProgress());
            seekBar.setProgress(maxProgress);
            if (videoanimation != null && !videoanimation.isPause()) {
                updatePlayback();
            }
            seekMusicToProgress();
        }
        if (slidemusic != null) {
            if (slidemusicplayer.GetCurrentPosition() >= slidemusic.duration) {
                slidemusicplayer.SetSeekPosition(0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back with rendered frames already ahead of the bar hides the loader, so playback
        // can resume without waiting.
        if (sbPlayTime.getProgress() < myapp.videoImages.size()) {
            flLoader.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
    }

    public void setLoaderVisible(boolean show) {
        if (flLoader != null) {
            flLoader.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * -1 clears the overlay; any other value is loaded as a drawable resource. The choice and its
     * list position are also stored in MyApplication.
     */
    public void SelectedFrame(int resourceID, int position) {
        if (resourceID == -1) {
            ivFrame.setImageDrawable(null);
        } else {
            Glide.with(this).load(resourceID).into(ivFrame);
        }
        video_frame = resourceID;
        myapp.SetVideoFrame(video_frame);
        myapp.SetFramePosition(position);
    }

    /**
     * Stores video_time in MyApplication and rewinds labels, progress and music. The seek max is
     * left alone because it depends only on the image count.
     */
    public void SelectedTime() {
        myapp.SetVideoTime(video_time);
        if (videoanimation != null) {
            try{
                slidemusicplayer.SetSeekPosition(0);
            }catch (Exception e){
                e.printStackTrace();
            }

            progress = 0;
            sbPlayTime.setProgress(progress);
            tvTime.setText("00:00");
            int TotalSeconds = (int) ((float) (selected_image_list.size() - 1) * video_time);
            tvEndTime.setText(String.format(Locale.US, "%02d:%02d", (TotalSeconds / 60), (TotalSeconds % 60)));
        }
    }

    /**
     * Pauses and hides the loader, shows an interstitial, then opens SongEditActivity for request
     * 101 once the ad closes.
     */
    public void SelectMusic() {
        videoanimation.pause();
        setLoaderVisible(false);
        InterstitialUtils.InterstitialKey().Installation(this, new InterstitialUtils.AdsCallback() {
            @Override
            public void onAdFailed() {
                GeneralValues.DismissDialog();
            }

            @Override
            public void onAdLoaded() {
                GeneralValues.ShowDialog(PreviewActivity.this);
            }

            @Override
            public void onAdShow() {
                GeneralValues.DismissDialog();
            }

            @Override
            public void onAdClosed() {
                GeneralValues.DismissDialog();
                startActivityForResult(new Intent(PreviewActivity.this, SongEditActivity.class), 101);
            }
        }, true, false);


    }

    /**
     * Same ad flow as SelectMusic, then opens EditImageActivity for request 103 with ACTION_SEND
     * set to true.
     */
    public void EditImage() {
        videoanimation.pause();
        setLoaderVisible(false);
        InterstitialUtils.InterstitialKey().Installation(this, new InterstitialUtils.AdsCallback() {
            @Override
            public void onAdFailed() {
                GeneralValues.DismissDialog();
            }

            @Override
            public void onAdLoaded() {
                GeneralValues.ShowDialog(PreviewActivity.this);
            }

            @Override
            public void onAdShow() {
                GeneralValues.DismissDialog();
            }

            @Override
            public void onAdClosed() {
                GeneralValues.DismissDialog();
                startActivityForResult(new Intent(PreviewActivity.this, EditImageActivity.class).putExtra(Intent.ACTION_SEND, true), 103);

            }
        }, true, false);

    }

    /**
     * Stops playback and rendering feed: sets isBreak, drops frames, removes the pending tick,
     * rewinds, and leaves the loader up until a new run starts.
     */
    public void showLoaderAndStop() {
        MyApplication.isBreak = true;
        myapp.videoImages.clear();
        handler.removeCallbacks(videoanimation);
        videoanimation.SetStartEndTime();
        flLoader.setVisibility(View.VISIBLE);
    }

    /**
     * Restarts preview for a new theme: drops frames and the pending tick, rewinds, and clears
     * Glide caches, memory here and disk on a worker since Glide's clearDiskCache may not run on
     * the main thread. It then shows the loader and restarts music and ticks through PlayMusic.
     */
    public void SelectedTheme() {
        MyApplication.isBreak = false;
        myapp.videoImages.clear();
        handler.removeCallbacks(videoanimation);
        videoanimation.SetStartEndTime();
        Glide.get(this).clearMemory();
        new Thread() {
            @Override
            public void run() {
                Glide.get(PreviewActivity.this).clearDiskCache();

            }
        }.start();
        flLoader.setVisibility(View.VISIBLE);
        PlayMusic();
    }

    /**
     * Four editor pages in a fixed order that matches the tab icons in onCreate: theme, frame,
     * time and image editing.
     */
    public class PreviewAdapter extends FragmentStatePagerAdapter {
        public PreviewAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new ThemeFragment();
            } else if (position == 1) {
                return new FrameFragment();
            } else if (position == 2) {
                return new TimeFragment();
            } else if (position == 3) {
                return new AddImageFragment();
            }
            // Unreachable for positions 0 to 3, the only ones getCount allows.
            return null;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Title ids share the page order of getItem, indexed by position.
            return getString(new int[]{R.string.theme, R.string.frame, R.string.time, R.string.edit_images}[position]);
        }
    }
}
