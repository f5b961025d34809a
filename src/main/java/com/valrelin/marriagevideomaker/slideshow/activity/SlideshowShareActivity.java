/*
 * Plays back a finished slideshow video whose file path arrives in the launching intent, and lets
 * the user share it. onCreate reads that path as both the video and thumbnail source, then wires
 * the share button and the VideoView listeners. The prepared listener restores the saved position
 * and pause state. Progress reported by the VideoView flows into the seek bar, and
 * onProgressChanged keeps the thin progress bar, its thumb and the time label in step. The
 * userPausedVideo and videoSeekCompleted flags are shared by the touch, seek and lifecycle
 * callbacks: onPause saves the position, onResume restarts unless the user paused, and onStop
 * stops playback.
 */
package com.valrelin.marriagevideomaker.slideshow.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.valrelin.marriagevideomaker.AppOpenManager;
import com.valrelin.marriagevideomaker.BuildConfig;
import com.valrelin.marriagevideomaker.GeneralValues;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.slideshow.BitmapOperation;
import com.valrelin.marriagevideomaker.slideshow.Miscellaneous;
import com.valrelin.marriagevideomaker.slideshow.utils.Utils;
import com.valrelin.marriagevideomaker.slideshow.VideoView;

import java.io.File;

public class SlideshowShareActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {


    /**
     * Intent extra key for the video file path; the value is read both as the playable video and
     * as the thumbnail image path.
     */
    public static final String SOURCE_DIR_PATH_INTENT_KEY = "source_dir_path";
    private File sourceCreationFolder;
    Handler handler = new Handler();
    String imageSourcePath = "";
    private boolean isContentVideo;
    /**
     * Set by taps on the video; it decides whether onPrepared, releasing the seek bar and onResume
     * restart playback.
     */
    boolean userPausedVideo = false;
    /**
     * False while a user-driven seek is pending; the MediaPlayer seek-complete listener sets it
     * back, so dragging cannot queue a new seek before the last one lands.
     */
    boolean videoSeekCompleted = true;
    /**
     * Playback position in milliseconds, saved in onPause and applied again in onPrepared; it
     * stays 0 until the first pause.
     */
    int videoPosition = 0;

    VideoView videoView;
    String videoSourcePath = "";
    String videoThumbImagePath = "";
    String finalvideopath = "" ;
    ViewGroup videoContentsContainer;
    ImageView imageView;
    SeekBar videoSeekBar;
    ImageView videoThumbImageView;
    ProgressBar videoProgressBar;
    View videoProgressBarThumb;
    ImageView videoPlayImage;
    TextView currentVideoTimeTextView;
    TextView videoDurationTextView;
    /**
     * Fade that takes the thumb from alpha 1 to 0. It is started through the runnable below so
     * that a pending hide can be cancelled with Handler.removeCallbacks.
     */
    ValueAnimator videoProgressBarThumbHidingAnimation;
    Runnable videoProgressBarThumbHidingRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slideshow_activity_video_share);

        final FrameLayout mAdContainerView = findViewById(R.id.ll_banner_adview);
        // Posting defers the banner load until after onCreate has returned and the container is
        // attached.
        mAdContainerView.post(new Runnable() {
            @Override
            public void run() {
                GeneralValues.loadBanner(SlideshowShareActivity.this, mAdContainerView);
            }
        });

        FrameLayout topBarBackButton = findViewById(R.id.top_bar_back_button);
        topBarBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        FrameLayout topBarShareButton = findViewById(R.id.top_bar_share_button);
        topBarShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the shared app-open ad state before leaving for the share chooser.
                AppOpenManager.isShowingAd = false;
                AppOpenManager.appOpenAd = null;
                try {
                    Intent shareVideoIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareVideoIntent.setType("video/*");
                    Uri videoUri;

                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                    {
                        videoUri = Uri.fromFile( new File(finalvideopath) );
                    }
                    else
                    {
                        videoUri = FileProvider.getUriForFile(
                                SlideshowShareActivity.this,
                                BuildConfig.APPLICATION_ID + ".provider", new File(finalvideopath));
                    }
                    shareVideoIntent.putExtra(Intent.EXTRA_STREAM,videoUri);
                    shareVideoIntent.putExtra(Intent.EXTRA_TEXT, GeneralValues.share_string+" "+GeneralValues.package_name);
                    startActivity(Intent.createChooser(shareVideoIntent,"Share"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Fixed to true, so the video branch below runs and onPause, onResume and onStop manage
        // playback.
        isContentVideo = true;
         finalvideopath= getIntent().getStringExtra(SOURCE_DIR_PATH_INTENT_KEY);
        videoThumbImagePath= getIntent().getStringExtra(SOURCE_DIR_PATH_INTENT_KEY);

        videoContentsContainer = findViewById(R.id.video_contents_container);
        videoView = findViewById(R.id.video_view);
        videoThumbImageView = findViewById(R.id.video_thumb_image);
        videoPlayImage = findViewById(R.id.video_play_image);

        videoSeekBar = findViewById(R.id.video_seek_bar);
        videoProgressBar = findViewById(R.id.video_progress_bar);
        videoProgressBarThumb = findViewById(R.id.video_progress_bar_thumb);
        currentVideoTimeTextView = findViewById(R.id.current_video_time_text);
        videoDurationTextView = findViewById(R.id.video_duration_text);

        videoPlayImage.setVisibility(View.GONE);
        videoProgressBarThumb.setAlpha(0f);
        videoSeekBar.setOnSeekBarChangeListener(this);

        videoProgressBarThumbHidingAnimation = ValueAnimator.ofFloat(1, 0);
        videoProgressBarThumbHidingAnimation.setDuration(200);
        videoProgressBarThumbHidingAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                videoProgressBarThumb.setAlpha((float) animation.getAnimatedValue());
            }
        });

        videoProgressBarThumbHidingRunnable = new Runnable() {
            @Override
            public void run() {
                videoProgressBarThumbHidingAnimation.start();
            }
        };

        imageView = findViewById(R.id.image_view);

        if (isContentVideo) {
            imageView.setVisibility(View.GONE);
            try{
                // A thumbnail that cannot be decoded is ignored and leaves the placeholder empty;
                // playback setup continues.
                videoThumbImageView.setImageBitmap(new BitmapOperation(this).getBitmapFromPath(videoThumbImagePath));
            }catch (Exception e){

            }

            videoView.setVideoPath(finalvideopath);
        } else {
            videoContentsContainer.setVisibility(View.GONE);
            try{
                imageView.setImageBitmap(new BitmapOperation(this).getBitmapFromPath(imageSourcePath));
            }catch (Exception e){

            }
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                // On the first prepare this seeks to 0; after a restart it returns to the position
                // saved in onPause and keeps the user's paused state.
                videoView.seekTo(videoPosition);

                if (userPausedVideo) {
                    videoView.pause();
                } else {
                    videoView.start();
                }

                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        videoSeekCompleted = true;
                    }
                });

                // Both bars use the duration in milliseconds as their max, so progress values are
                // positions and compare directly with getCurrentPosition.
                videoSeekBar.setMax(videoView.getDuration());
                videoProgressBar.setMax(videoView.getDuration());
                videoDurationTextView.setText(Utils.ConvertToTime(videoView.getDuration()));
            }
        });

        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                boolean isListenerConsumedEvent = false;

                switch (what) {
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        // The thumbnail stays over the view until the first frame is actually
                        // drawn, which hides the blank surface shown before rendering.
                        videoThumbImageView.setVisibility(View.GONE);
                        break;
                }
                // Returning false leaves the event unconsumed.
                return isListenerConsumedEvent;
            }
        });

        videoView.setProgressListener(new VideoView.ProgressListener() {
            @Override
            public void onProgress(int progress) {
                // This update reaches onProgressChanged with fromUser false, so it moves the
                // progress bar, thumb and label without triggering a seek.
                videoSeekBar.setProgress(progress);
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP toggles play or pause. Returning true consumes the whole gesture,
                // so a single tap gives exactly one toggle.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (userPausedVideo) {
                        videoView.start();
                        videoPlayImage.setVisibility(View.GONE);
                        hideVideoProgressThumb();
                        userPausedVideo = false;
                    } else {
                        videoView.pause();
                        videoPlayImage.setVisibility(View.VISIBLE);
                        showVideoProgressThumb();
                        userPausedVideo = true;
                    }
                }
                return true;
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Miscellaneous.showSingleButtonDefaultAlert(SlideshowShareActivity.this, null,
                        "Sorry, problem occurred while playing this video. You can save the video and try with another video player", "OK");
                // Returning true marks the error as handled, so MediaPlayer does not also call its
                // completion listener.
                return true;
            }
        });
    }



    @Override
    public void onPause() {
        if (isContentVideo) {
            videoView.pause();
            // The position is read after pausing, so the saved value matches the frame where
            // playback stopped.
            videoPosition = videoView.getCurrentPosition();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        if (isContentVideo) {
            // Restarts only if playback is paused and the pause did not come from the user, so a
            // video paused by tapping stays paused.
            if (videoView.isPaused() && !userPausedVideo) {
                videoView.start();
            }
        }

        super.onResume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        videoView.pause();
        showVideoProgressThumb();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seeks only when the user drags, no seek is pending, and the target is at least 100 ms
        // from the current position. With the position at 5000, a progress of 5060 does not seek.
        // A progress of 5150 seeks and clears the flag until the seek completes.
        if (fromUser && videoSeekCompleted && Math.abs(progress - videoView.getCurrentPosition()) >= 100) {
            videoSeekCompleted = false;
            videoView.seekTo(progress);
        }

        videoProgressBar.setProgress(progress);
        // Thumb x is the bar's x plus the progress fraction times the track left after the thumb's
        // own width. With max 10000, progress 2500, a bar width of 400 and a thumb width of 20,
        // the offset is 0.25 × 380 = 95.
        videoProgressBarThumb.setX(videoProgressBar.getX() + (float) videoProgressBar.getProgress() / videoProgressBar.getMax() * (videoProgressBar.getWidth() - videoProgressBarThumb.getWidth()));
        currentVideoTimeTextView.setText(Utils.ConvertToTime(progress));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // If the user had paused by tapping, playback stays paused after the drag and the thumb
        // stays visible.
        if (!userPausedVideo) {
            videoView.start();
            hideVideoProgressThumb();
        }
    }

    public void showVideoProgressThumb() {
        // Cancels a pending hide and jumps any running fade to its end value. Forcing alpha to 1
        // afterwards makes the thumb fully visible whatever state the fade was in.
        handler.removeCallbacks(videoProgressBarThumbHidingRunnable);
        videoProgressBarThumbHidingAnimation.end();
        videoProgressBarThumb.setAlpha(1);
    }

    public void hideVideoProgressThumb() {
        // The thumb stays visible for 500 ms after playback resumes, then fades out over 200 ms.
        handler.postDelayed(videoProgressBarThumbHidingRunnable, 500);
    }


    @Override
    public void onStop() {
        super.onStop();

        if (isContentVideo) {
            // Playback is stopped, and the thumbnail covers the view again until the
            // rendering-start info event hides it.
            videoView.stopPlayback();
            videoThumbImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }
}
