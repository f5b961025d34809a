/*
 * Plays one saved video in a loop and lets the user share it. The file path arrives in the
 * "save_video_path" extra; preparePlayer wraps it in a single MediaItem and builds a
 * SimpleExoPlayer on first use. onPause and onDestroy release the player and null it, so the
 * preparePlayer call in onResume builds a new one. On first launch, onResume instead finds the
 * player made in onCreate and only resets its items and prepares again. Tapping the video surface
 * toggles playback, tracked by isPlaying and shown by img_playpause, and the share button sends
 * the file through the system chooser.
 */
package com.valrelin.marriagevideomaker.templatevideomaker;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.valrelin.marriagevideomaker.AppOpenManager;
import com.valrelin.marriagevideomaker.BuildConfig;
import com.valrelin.marriagevideomaker.GeneralValues;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Template_Video_Share_Activity extends AppCompatActivity
        implements View.OnClickListener, StyledPlayerControlView.VisibilityListener {

    public  ImageView img_playpause;
    String Share_Video_Path;
    private SimpleExoPlayer exoplayer;
    private StyledPlayerView player_view;
    private List<MediaItem> videoItems;
    /**
     * isPlaying follows the surface tap toggle; isLoading becomes false once the player reaches
     * STATE_READY.
     */
    private boolean isPlaying = true,isLoading=true;
    CardView cv_player;
    private MyApplication myApplication;
    TextView failedvideo;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_activity_video_share);

        final FrameLayout mAdContainerView = findViewById(R.id.ll_banner_adview);
        // Posted so the banner loads after the container has been laid out.
        mAdContainerView.post(new Runnable() {
            @Override
            public void run() {
                GeneralValues.loadBanner(Template_Video_Share_Activity.this, mAdContainerView);
            }
        });

        myApplication =  (MyApplication) getApplication();
        Share_Video_Path = getIntent().getStringExtra("save_video_path");
        cv_player = findViewById(R.id.cv_player);
        failedvideo = findViewById(R.id.failedvideo);
        img_playpause = findViewById(R.id.img_playpause);
        player_view = findViewById(R.id.player_view);
        player_view.setControllerVisibilityListener(this);
        // Built-in controls are off; play and pause go only through the surface click handler set
        // in preparePlayer.
        player_view.setUseController(false);
        player_view.requestFocus();

        isLoading=true;
        preparePlayer();

        if (player_view != null) {
            player_view.onResume();
        }
        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        findViewById(R.id.top_bar_share_button).setOnClickListener(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        if (player_view != null) {
            player_view.onPause();
        }
        // Releasing frees the player while the screen is in the background; nulling the field
        // makes preparePlayer build a fresh one on resume.
        if(exoplayer!=null) {
            exoplayer.release();
            exoplayer = null;
            videoItems = Collections.emptyList();
        }
    }

    @Override
    public void onDestroy(){
        if (player_view != null) {
            player_view.onPause();
        }
        if(exoplayer!=null) {
            exoplayer.release();
            exoplayer = null;
            videoItems = Collections.emptyList();
        }
        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();
        isLoading=true;
        preparePlayer();
        if (player_view != null) {
            player_view.onResume();
        }
    }

    /**
     * Returns a list holding a single item built from the saved path.
     */
    private List<MediaItem> buildMediaItems(){

        final ArrayList<MediaItem> mediaItems = new ArrayList<>();
        mediaItems.add(buildMediaItem(Uri.parse(Share_Video_Path)));
        return mediaItems;
    }

    private static MediaItem buildMediaItem(Uri uri) {

        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();

        mediaItemBuilder.setUri(uri);

        return mediaItemBuilder.build();

    }

    public void preparePlayer() {
        // The player is built only when none exists; the steps after this block run on every call,
        // setting the item list again and re-preparing.
        if (exoplayer == null) {

            failedvideo.setVisibility(View.INVISIBLE);
            videoItems = buildMediaItems();
            if (videoItems.isEmpty()) {
                return;
            }
            exoplayer = new SimpleExoPlayer.Builder(Template_Video_Share_Activity.this,
                    myApplication.createRenderersFactory(false)).build();

            exoplayer.addListener(new Player.Listener() {
                public void onPlayerError(ExoPlaybackException error) {
                    // A playback error hides the player card and shows the failure text; reaching
                    // STATE_READY reverses this.
                    failedvideo.setVisibility(View.VISIBLE);

                    cv_player.setVisibility(View.INVISIBLE);
                    if (isSourceError(error)) {

                        preparePlayer();
                    }
                }

                @Override
                public void onPlaybackStateChanged(int state) {

                    if(state == Player.STATE_READY){
                        img_playpause.setVisibility(View.INVISIBLE);
                        failedvideo.setVisibility(View.INVISIBLE);

                        cv_player.setVisibility(View.VISIBLE);
                        isLoading = false;

                    }

                }

            });
            // The true flag lets ExoPlayer manage audio focus, so playback pauses when another app
            // takes it.
            exoplayer.setAudioAttributes(AudioAttributes.DEFAULT, true);
            exoplayer.setPlayWhenReady(true);
            player_view.setPlayer(exoplayer);

            // The surface view can be null, depending on the player view's setup; in that case no
            // tap toggle is installed.
            if(player_view.getVideoSurfaceView()!=null) {

                player_view.getVideoSurfaceView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Ignores taps that arrive after the player has been released.
                        if (exoplayer == null) {
                            return;
                        }

                        if (isPlaying) {
                            img_playpause.setVisibility(View.VISIBLE);
                            exoplayer.setPlayWhenReady(false);
                            isPlaying = false;
                        } else {

                            isPlaying = true;
                            exoplayer.setPlayWhenReady(true);
                            img_playpause.setVisibility(View.INVISIBLE);
                        }

                    }
                });
            }

        }
        exoplayer.setMediaItems(videoItems, false);
        // Repeats the single item endlessly.
        exoplayer.setRepeatMode(Player.REPEAT_MODE_ONE);
        exoplayer.prepare();
    }

    // Walks the cause chain of a source error; no cause is treated as retryable
    public static boolean isSourceError(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            cause = cause.getCause();
        }
        return false;
    }

    @Override
    public void onClick(final View v) {
        final File file = new File(Share_Video_Path);
        final Intent intent;
        if (v.getId() == R.id.top_bar_back_button) {
            onBackPressed();
        } else if (v.getId() == R.id.top_bar_share_button) {
            // Resets AppOpenManager's static flag and ad reference before leaving for the chooser.
            AppOpenManager.isShowingAd=false;
            AppOpenManager.appOpenAd=null;
            try {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                } else {

                    Uri videoUri = FileProvider.getUriForFile(this,
                            BuildConfig.APPLICATION_ID + ".provider", file);

                    intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                }
                // Adds GeneralValues' share text and package name as the message body.
                intent.putExtra(Intent.EXTRA_TEXT, GeneralValues.share_string + " " + GeneralValues.package_name);
                startActivity(Intent.createChooser(intent, "Share"));

            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }
}
