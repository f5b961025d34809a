/*
 * Runs the slideshow preview screen. It starts ImageCreatorService, shows the frames that service
 * adds to the app's videoImages list in an image view on a timer, and keeps a looping music track,
 * a seek bar and two time labels in step. PlaybackController is a Runnable posted to handler, and
 * each run calls advanceFrame, which draws the next created frame and wraps to the start through
 * resetPlayback. currentFrame, frameDuration, isSeeking and isPrepared are shared by the timer,
 * the seek bar callbacks and the click handlers. resetPreview needs images, frameDuration and the
 * views set first, because it recomputes the labels from them.
 */
package com.valrelin.marriagevideomaker.videomaker.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.videomaker.ImageCreatorService;
import com.valrelin.marriagevideomaker.videomaker.MyApplication;
import com.valrelin.marriagevideomaker.videomaker.powermenu.CustomPowerMenu;

import d.c.a.l.u.k;
import d.c.a.r.j;
import d.e.b.a.a.l;
import slideshow.video.app.editor.FileUtils;
import slideshow.video.app.editor.MediaUtils;
import slideshow.video.app.editor.adapter.EditorPagerAdapter;
import slideshow.video.app.editor.listener.OnItemClickListener;
import slideshow.video.app.editor.model.AudioTrack;
import slideshow.video.app.editor.model.ImageData;
import slideshow.video.app.editor.prefs.AppPreferences;
import slideshow.video.app.editor.preview.PreviewBackListener;
import slideshow.video.app.editor.preview.PreviewLoaderThread;
import slideshow.video.app.editor.preview.PreviewNavigationListener;
import slideshow.video.app.editor.preview.PreviewSaveMenuListener;
import slideshow.video.app.editor.preview.PreviewTabListener;
import slideshow.video.app.editor.preview.SaveVideoRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

@SuppressLint({"WrongConstant"})
public class PreviewActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    // Static values that this class only writes, setting both back to 0 in onDestroy.
    public static int savedDuration;
    public static int savedFrame;
    public l interstitialAd;
    public MyApplication app;
    public AlertDialog alertDialog;
    public AlertDialog.Builder alertBuilder;

    public MediaPlayer mediaPlayer;
    public TextView currentTimeView;
    public TextView endTimeView;
    public ImageView previewImage;
    public ArrayList<ImageData> images;
    public SeekBar seekBar;
    public ImageView frameView;
    public View loaderView;
    public CustomPowerMenu powerMenu;
    public RelativeLayout controlsLayout;
    public EditText fileNameInput;
    public int pendingIndex;
    public Toolbar toolbar;
    public View playPauseView;
    public TextView themeNameView;
    // Ends the screen with a short toast (duration 0 is Toast.LENGTH_SHORT) when a broadcast with
    // action "fail_stop_service" arrives. It is registered at the end of onCreate and unregistered
    // in onDestroy.
    public BroadcastReceiver failReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && intent.getAction().equals("fail_stop_service")) {
                Toast.makeText(PreviewActivity.this.getApplicationContext(), R.string.create_video_faild, 0).show();
                PreviewActivity.this.finish();
            }
        }
    };
    // Gates starting and seeking the music: prepareMediaPlayer sets it false, and only the
    // player's prepared listener sets it true.
    public boolean isPrepared = false;
    // Records the index passed to themeSelectListener, then shows that item's string in
    // themeNameView and closes powerMenu.
    public int selectedIndex = 1;
    public OnItemClickListener<String> themeSelectListener = new OnItemClickListener() {
        public void onItemClick(int i, Object obj) {
            String str = (String) obj;
            PreviewActivity.this.selectedIndex = i;
            PreviewActivity.this.themeNameView.setText(str);
            PreviewActivity.this.powerMenu.dismiss();
        }
    };
    public Handler handler = new Handler();
    // Seconds each image stays on screen. One image spans 30 seek bar ticks, so one tick lasts
    // frameDuration/30 seconds. onCreate replaces the 2.0 default with app.imageDuration.
    public float frameDuration = 2.0f;
    // Seek bar tick that advanceFrame shows next. Before a frame is loaded it is reduced modulo
    // the number of created frames.
    public int currentFrame = 0;
    // True while the user drags the seek bar, set by onStartTrackingTouch and cleared by
    // onStopTrackingTouch. While true, advanceFrame does not move the thumb, so the drag is not
    // overwritten.
    public boolean isSeeking = false;
    public PlaybackController playback = new PlaybackController();
    // Timer loop for the preview. Each run shows one frame and posts itself again after one tick
    // until paused is set. pausePlayback does not remove a run that is already posted, so that run
    // still advances one frame but does not post again.
    public class PlaybackController implements Runnable {

        public boolean paused = false;

        public PlaybackController() {
            new ArrayList<>();
        }

        /**
         * Tick delay is frameDuration*1000/30 ms, rounded. With frameDuration 2.0 that is 66.67,
         * so 67 ms.
         */
        public void run() {
            PreviewActivity.this.advanceFrame();
            if (!this.paused) {
                StringBuilder logBuilder = new StringBuilder("Entering.N..");
                logBuilder.append(PreviewActivity.this.frameDuration);
                Log.d("Entering...", logBuilder.toString());
                PreviewActivity previewActivity = PreviewActivity.this;
                previewActivity.handler.postDelayed(previewActivity.playback, (long) Math.round(previewActivity.frameDuration * 1000.0f / 30.0f));
            }
        }

        /**
         * Puts playback back at the start: paused, music player rebuilt, frame and seek bar at 0,
         * start label "00:00". The end label is (images-1)*frameDuration seconds, so 5 images at
         * 2.0 gives 8 s, shown as "00:08".
         */
        public void resetPlayback() {
            pausePlayback();
            try {
                MediaPlayer mediaPlayer = PreviewActivity.this.mediaPlayer;
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    PreviewActivity.this.mediaPlayer.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Rebuilding the player with prepareMediaPlayer restarts the track from its beginning,
            // so the music lines up again with frame 0.
            PreviewActivity.this.prepareMediaPlayer();
            PreviewActivity previewActivity = PreviewActivity.this;
            previewActivity.currentFrame = 0;
            previewActivity.seekBar.setProgress(0);
            PreviewActivity.this.currentTimeView.setText("00:00");
            float size = PreviewActivity.this.images.size() - 1;
            int totalSeconds = (int) (size * PreviewActivity.this.frameDuration);
            PreviewActivity.this.endTimeView.setText(String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60));
        }

        /**
         * Setting paused stops run from posting again. The music is paused and the play/pause icon
         * fades in over 500 ms and stays shown because of fillAfter.
         */
        public void pausePlayback() {
            this.paused = true;
            PreviewActivity previewActivity = PreviewActivity.this;
            Objects.requireNonNull(previewActivity);
            try {
                MediaPlayer mediaPlayer = previewActivity.mediaPlayer;
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    previewActivity.mediaPlayer.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            PreviewActivity.this.playPauseView.startAnimation(alphaAnimation);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                    PreviewActivity.this.playPauseView.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Clears paused and posts one tick of run, which then keeps posting itself. The music
         * starts only if the loader is not visible (0 is View.VISIBLE). Otherwise advanceFrame
         * starts it once it hides the loader.
         */
        public void startPlayback() {
            this.paused = false;
            PreviewActivity previewActivity = PreviewActivity.this;
            if (previewActivity.loaderView.getVisibility() != 0) {
                MediaPlayer mediaPlayer = previewActivity.mediaPlayer;
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
            }
            PreviewActivity previewActivity2 = PreviewActivity.this;
            previewActivity2.handler.postDelayed(previewActivity2.playback, (long) Math.round(previewActivity2.frameDuration * 1000.0f / 30.0f));
            // Fades the play/pause icon out over 500 ms and makes it invisible when the fade ends.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    PreviewActivity.this.playPauseView.setVisibility(View.INVISIBLE);
                    Objects.requireNonNull(PreviewActivity.this);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                    PreviewActivity.this.playPauseView.setVisibility(View.VISIBLE);
                    Objects.requireNonNull(PreviewActivity.this);
                }
            });
            PreviewActivity.this.playPauseView.startAnimation(alphaAnimation);
            // The first start after the controls are hidden shows them again, and may start
            // ImageCreatorService again with the selected theme.
            if (PreviewActivity.this.controlsLayout.getVisibility() != 0) {
                PreviewActivity.this.controlsLayout.setVisibility(View.VISIBLE);
                Objects.requireNonNull(PreviewActivity.this.app);
                // Restart image creation if the service asked for it
                if (ImageCreatorService.needsRestart) {
                    Intent intent = new Intent(PreviewActivity.this.getApplicationContext(), ImageCreatorService.class);
                    intent.putExtra("selected_theme", PreviewActivity.this.app.getSelectedTheme());
                    PreviewActivity.this.startService(intent);
                }
            }
        }
    }

    public PreviewActivity() {
        new ArrayList();
    }

    // Opens ProgressActivity with the trimmed file name plus ".mp4" in the EXTRA_TEXT extra, then
    // closes this screen. onCreate calls it from the interstitialAd callback r.
    public final void goToProgress() {
        Intent intent = new Intent(this.app, ProgressActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("android.intent.extra.TEXT", this.fileNameInput.getText().toString().trim() + ".mp4");
        startActivity(intent);
        finish();
    }
    // One timer tick, also called on each seek bar change during a drag; it is synchronized
    // because both paths use currentFrame. When the frame reaches the seek bar max, playback
    // resets instead of drawing. A frame is drawn only if the seek bar progress is below the count
    // of created frames, so playback waits for ImageCreatorService. Exceptions are printed and the
    // tick is skipped.
    public synchronized void advanceFrame() {
        try {
            // Max is (images-1)*30, so with 5 images the tick at frame 120 calls resetPlayback and
            // shows nothing.
            if (this.currentFrame >= this.seekBar.getMax()) {
                this.currentFrame = 0;
                this.playback.resetPlayback();
                return;
            }
            // The loader stays up until at least one frame has been drawn. On the first tick past
            // frame 0 it is hidden and the music is started, if the player is prepared.
            if (this.currentFrame > 0) {
                View view = this.loaderView;
                if (view.getVisibility() == View.VISIBLE) {
                    this.loaderView.setVisibility(View.GONE);
                    try {
                        if (this.isPrepared) {
                            this.mediaPlayer.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The secondary progress marks how many frames have been created so far
            this.seekBar.setSecondaryProgress((int) ((float) this.app.videoImages.size()));
            // If progress is not below the created-frame count, the frame is not ready yet.
            // Nothing is drawn and currentFrame is left as is, so the next tick tries the same
            // frame again.
            if (this.seekBar.getProgress() < this.seekBar.getSecondaryProgress()) {
                StringBuilder logBuilder = new StringBuilder("x           ");
                logBuilder.append(this.currentFrame);
                Log.e("photoslideshow", logBuilder.toString());

                // This test also implies at least one created frame, so the modulo never divides
                // by zero. For example, with 40 created frames, frame 45 becomes 5.
                this.currentFrame %= this.app.videoImages.size();
                StringBuilder loadLogBuilder = new StringBuilder("Enter...load time.1**s.");
                loadLogBuilder.append(this.currentFrame);
                Log.d("Enter...Teheme", loadLogBuilder.toString());

                d.c.a.p.e_2 options = new d.c.a.p.e_2();
                // The signature uses the current time in milliseconds, so each tick's request
                // differs from the last even when the path is the same.
                d.c.a.q.d_2 signature = new d.c.a.q.d_2("image/*", System.currentTimeMillis(), 0);
                options.l(signature);
                options.d(k.a);
                d.c.a.h requestManager = d.c.a.b_2.f(this);
                synchronized (requestManager) {
                    requestManager.n(options);
                }
                // Loads the created image for this frame. The target's b callback puts the
                // resulting Drawable into previewImage.
                d.c.a.g<Drawable> request = requestManager.k(this.app.videoImages.get(this.currentFrame));
                request.s(new d.c.a.p.h.g() {
                    @Override
                    public void b(Object obj, d.c.a.p.i.b_2 transition) {
                        Drawable drawable = (Drawable) obj;
                        PreviewActivity.this.previewImage.setImageDrawable(drawable);
                    }
                }, null, request, d.c.a.r.e_2.a);
                // The frame counter moves on right after the load is issued, not when the image
                // arrives.
                this.currentFrame++;
                if (!this.isSeeking) {
                    this.seekBar.setProgress(this.currentFrame);
                }
                // Elapsed time is frame/30*frameDuration seconds. Frame 45 at 2.0 gives 3 s, shown
                // as "00:03".
                int seconds = (int) (this.currentFrame / 30.0f * this.frameDuration);
                this.currentTimeView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
                int totalSeconds = (int) ((this.images.size() - 1) * this.frameDuration);
                this.endTimeView.setText(String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // tv_cancel closes the name dialog. tv_next checks the name and starts the save. video_clicker
    // toggles play/pause, but only once the loader is hidden. Any check that fails leaves i as a
    // string resource, which is shown as a toast.
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.tv_cancel) {
            int i = 0;
            if (id == R.id.tv_next) {
                AlertDialog alertDialog2 = this.alertDialog;
                if (alertDialog2 != null) {
                    alertDialog2.dismiss();
                }
                // Both tests check the same thing: the trimmed name is empty.
                if (this.fileNameInput.getText().toString().trim().isEmpty() || this.fileNameInput.getText().toString().trim().matches("")) {
                    i = R.string.please_input_name_video;
                } else if (MediaUtils.hasSpecialCharacter(this.fileNameInput.getText().toString().trim())) {
                    i = R.string.name_file_can_not_contain_character;
                } else {
                    // The video goes to the BsSlideShow folder under external storage. The folder
                    // is created if it is missing, so the existence check below looks in a real
                    // directory.
                    StringBuilder dirBuilder = new StringBuilder("");
                    dirBuilder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
                    dirBuilder.append("/BsSlideShow/");
                    String sb = dirBuilder.toString();
                    File file = new File(sb);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    StringBuilder fileBuilder = new StringBuilder(sb);
                    fileBuilder.append(this.fileNameInput.getText().toString().trim());
                    fileBuilder.append(".mp4");
                    // An existing file with the same name is refused, so nothing is overwritten.
                    if (new File(fileBuilder.toString()).exists()) {
                        i = R.string.video_name_is_exist;
                    } else {
                        // Before saving, image creation is told to stop, and the preview frames
                        // and the theme folder are removed. SaveVideoRunnable runs 1000 ms later
                        // on a new Handler.
                        MyApplication.stopImageCreation = true;
                        this.app.videoImages.clear();
                        FileUtils.deleteThemeFolder(this.app.selectedTheme.toString());
                        new Handler().postDelayed(new SaveVideoRunnable(this), 1000);
                        return;
                    }
                }
                Toast.makeText(this, getString(i), 0).show();
            } else if (id == R.id.video_clicker && this.loaderView.getVisibility() != 0) {
                PlaybackController playbackController = this.playback;
                if (playbackController.paused) {
                    playbackController.startPlayback();
                } else {
                    playbackController.pausePlayback();
                }
            }
        } else {
            AlertDialog alertDialog3 = this.alertDialog;
            if (alertDialog3 != null) {
                alertDialog3.dismiss();
            }
        }
    }

    // Releases any previous player before building a new one, so only one player holds the track.
    // If the app has no musicData, mediaPlayer stays null, which every caller checks for.
    public void prepareMediaPlayer() {
        MediaPlayer mediaPlayer2 = this.mediaPlayer;
        if (mediaPlayer2 != null) {
            mediaPlayer2.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        this.isPrepared = false;
        AudioTrack audioTrack = this.app.musicData;
        if (audioTrack != null) {
            try {
                // The player is prepared at once, before the listeners are set, and loops the
                // track so music continues past its own length.
                this.mediaPlayer = new MediaPlayer();
                this.mediaPlayer.setDataSource(audioTrack.path);
                this.mediaPlayer.prepare();
                this.mediaPlayer.setLooping(true);
                this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        PreviewActivity.this.isPrepared = true;
                    }
                });
                this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mediaPlayer.release();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Only RESULT_OK is handled. 101 restarts the same preview from frame 0 with playDirectly set,
    // so resetPreview-style paths skip the loader thread. 103 throws away all created frames and
    // regenerates them for the current theme and image list.
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            MyApplication myApplication = this.app;
            Objects.requireNonNull(myApplication);
            if (requestCode == 101) {
                Log.e("photoslideshow", "previewwwwwwwwwww");
                this.currentFrame = 0;
                this.app.playDirectly = true;
                prepareMediaPlayer();
                this.playback.resetPlayback();
                this.playback.startPlayback();
            } else if (requestCode == 103) {
                this.currentFrame = 0;
                myApplication.videoImages.clear();
                MyApplication myApplication2 = this.app;
                myApplication2.imageLimit = Integer.MAX_VALUE;
                MyApplication.stopImageCreation = true;
                FileUtils.deleteThemeFolder(myApplication2.selectedTheme.toString());

                this.app.videoImages.clear();
                MyApplication myApplication3 = this.app;
                String obj = myApplication3.selectedTheme.getName().toString();
                // Stores the theme name under "current_theme" in the "theme" preferences. The same
                // name is passed to the service as "selected_theme".
                SharedPreferences.Editor edit = myApplication3.getSharedPreferences("theme", 0).edit();
                edit.putString("current_theme", obj);
                edit.apply();
                Intent intent2 = new Intent(this.app, ImageCreatorService.class);
                intent2.putExtra("selected_theme", this.app.selectedTheme.getName().toString());
                startService(intent2);

                this.seekBar.setProgress(this.currentFrame);
                // The image list is reloaded from app.selectedImages before the seek bar max and
                // end label are recomputed, since the selection may have changed. 6 images at 2.0
                // gives max 150 and "00:10".
                int size = ((int) (((float) ((this.images = this.app.selectedImages).size() - 1)) * this.frameDuration));
                this.seekBar.setMax((int) (((float) (this.images.size() - 1)) * 30.0f));
                this.endTimeView.setText(String.format("%02d:%02d", size / 60, size % 60));
                resetPreview();
            }
        }
    }

    // Back asks for confirmation first. The positive button hands off to PreviewBackListener. The
    // negative button has no listener and only closes the dialog.
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(getString(R.string.back_pre));
        builder.setPositiveButton(getString(R.string.go_back), new PreviewBackListener(this));
        builder.setNegativeButton(getString(R.string.stay_here), null);
        builder.create().show();
    }

    // Builds the screen, sets up the ad object, toolbar, four-tab editor pager and preview views,
    // then starts frame creation. The list of created frames is cleared first, so frames from an
    // earlier session are not played.
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView((int) R.layout.fragment_preview);
        this.interstitialAd = new l(this);
        this.interstitialAd.e(getString(R.string.InterstitialAd));
        this.interstitialAd.d(new d.e.b.a.a.c_2() {
            @Override
            public void r() {
                goToProgress();
            }
        });
        // A load is requested only when the ad object's a() and b() both return false.
        if (!this.interstitialAd.b() && !this.interstitialAd.a()) {
            this.interstitialAd.c(new d.e.b.a.a.e_2(new d.e.b.a.a.e_2.a_2()));
        }

        MyApplication application = MyApplication.instance;
        this.app = application;
        application.videoImages.clear();

        this.toolbar = findViewById(R.id.toolbar);
        ((TextView) this.toolbar.findViewById(R.id.toolbar_title)).setText("Editor");
        this.toolbar.setNavigationIcon((int) R.drawable.ic_arrow_back_black_24dp);
        this.toolbar.inflateMenu((int) R.menu.menu_save);
        this.toolbar.setNavigationOnClickListener(new PreviewNavigationListener(this));
        this.toolbar.getMenu().findItem(R.id.item_save).setOnMenuItemClickListener(new PreviewSaveMenuListener(this));
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new EditorPagerAdapter(getSupportFragmentManager()));
        // An offscreen limit of 4 keeps all four tab pages alive while switching tabs.
        viewPager.setOffscreenPageLimit(4);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setIcon((int) R.drawable.ic_theme);
        tabLayout.getTabAt(1).setIcon((int) R.drawable.ic_edit_not_selected);
        tabLayout.getTabAt(2).setIcon((int) R.drawable.ic_time_not_selected);
        tabLayout.getTabAt(3).setIcon((int) R.drawable.ic_frame_not_selected);
        PreviewTabListener tabListener = new PreviewTabListener(this, tabLayout);
        tabLayout.addOnTabSelectedListener(tabListener);
        this.currentTimeView = (TextView) findViewById(R.id.tvTime);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.frameView = (ImageView) findViewById(R.id.ivFrame);
        this.loaderView = findViewById(R.id.flLoader);
        this.seekBar = (SeekBar) findViewById(R.id.sbPlayTime);
        this.endTimeView = (TextView) findViewById(R.id.tvEndTime);
        this.playPauseView = findViewById(R.id.ivPlayPause);
        this.previewImage = (ImageView) findViewById(R.id.previewImageView1);
        this.controlsLayout = (RelativeLayout) findViewById(R.id.view);
        LayoutInflater.from(this);


        // frameDuration and images must be set here, before resetPreview, because resetPlayback
        // computes the end label from both.
        this.frameDuration = this.app.imageDuration;
        MyApplication currentApplication = MyApplication.instance;
        this.app = currentApplication;
        this.images = currentApplication.selectedImages;
        this.seekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.video_clicker).setOnClickListener(this);
        // 30 ticks per image gap: 5 images give a max of 120.
        this.seekBar.setMax((this.images.size() - 1) * 30);
        StringBuilder logBuilder = new StringBuilder("Enter...Teheme....3..");
        logBuilder.append((this.images.size() - 1) * 50);
        Log.d("Enter...Teheme", logBuilder.toString());

        this.endTimeView.setText(MediaUtils.formatDuration((int) (((float) (this.images.size() - 1)) * this.frameDuration)));
        if (this.app.selectedImages.size() != 0) {
            d.c.a.b_2.f(this).k(this.app.selectedImages.get(0).imagePath).t(this.previewImage);
        }
        // "stop_create" is set to 1 here, and resetPreview sets it back to 0 right after.
        AppPreferences.getInstance().putInt("stop_create", 1);

        resetPreview();
        // The service is started after resetPreview has cleared videoImages and the temp images,
        // so the frames it creates start from empty.
        Intent intent = new Intent(this, ImageCreatorService.class);
        intent.putExtra("selected_theme", this.app.getSelectedTheme());
        startService(intent);
        // The receiver is registered last, so a failure broadcast can only close a screen that is
        // fully built.
        registerReceiver(this.failReceiver, new IntentFilter("fail_stop_service"));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // Stops and releases the music player and unregisters failReceiver. The unregister call is
    // wrapped because it throws if the receiver is not registered.
    @Override
    public void onDestroy() {


        try {
            MediaPlayer mediaPlayer2 = this.mediaPlayer;
            if (mediaPlayer2 != null) {
                mediaPlayer2.stop();
                this.mediaPlayer.reset();
                this.mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(this.failReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        savedFrame = 0;
        savedDuration = 0;
        super.onDestroy();
    }

    // Leaving the screen pauses the timer loop and the music. Nothing resumes them automatically
    // when the screen comes back.
    public void onPause() {
        super.onPause();
        this.playback.pausePlayback();
    }

    // Fires for user drags and for the setProgress calls this class makes. Only while dragging
    // does it draw a frame and move the music to match.
    public void onProgressChanged(SeekBar seekBar2, int i, boolean z) {
        this.currentFrame = i;
        if (this.isSeeking) {
            // The thumb cannot pass the created-frame count, so a drag never points past frames
            // that exist yet.
            seekBar2.setProgress(Math.min(i, seekBar2.getSecondaryProgress()));
            advanceFrame();
            MediaPlayer mediaPlayer2 = this.mediaPlayer;
            if (mediaPlayer2 != null) {
                try {
                    if (this.currentFrame > 0 && this.isPrepared) {
                        // Music position in ms is frame/30*frameDuration*1000, wrapped by the
                        // track length. Frame 60 at 2.0 gives 4000 ms, which on a 3000 ms track
                        // becomes 1000 ms.
                        mediaPlayer2.seekTo(((int) (((((float) this.currentFrame) / 30.0f) * this.frameDuration) * 1000.0f)) % mediaPlayer2.getDuration());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        this.isSeeking = true;
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        this.isSeeking = false;
    }

    // Restarts frame creation and preview from scratch. It clears the created-frame list and the
    // temp images, and removes any posted timer tick so two loops cannot run. Then it shows the
    // loader and either plays at once when playDirectly is set, or leaves the start to
    // PreviewLoaderThread.
    public void resetPreview() {
        AppPreferences.getInstance().putInt("stop_create", 0);
        MyApplication.stopImageCreation = false;
        this.app.videoImages.clear();
        this.handler.removeCallbacks(this.playback);
        this.playback.resetPlayback();
        // Runs j.a(), e(0) on d_4, and b() on c and g of the object returned by d.c.a.b_2.c for
        // this screen, then calls its b() on a separate thread.
        d.c.a.b_2 glide = d.c.a.b_2.c(this);
        Objects.requireNonNull(glide);
        j.a();
        ((d.c.a.r.g) glide.d_4).e(0);
        glide.c.b();
        glide.g.b();
        new Thread() {
            public void run() {
                d.c.a.b_2.c(PreviewActivity.this).b();
            }
        }.start();
        FileUtils.clearTempImages();
        // The loader stays visible until advanceFrame draws the first frame, which keeps the music
        // silent until then.
        this.loaderView.setVisibility(View.VISIBLE);
        if (this.app.playDirectly) {
            this.playback.startPlayback();
        } else {
            new PreviewLoaderThread(this).start();
        }
    }
}
