/*
 * Drives the screen shown while a slideshow video is built. It starts two background services and
 * shows their progress as a percentage in a TextView and in a low-importance notification with id
 * 1001. Progress arrives through the OnProgressReceiver callbacks once onResume registers the
 * activity with the application object: image rendering fills 0–25 % and video encoding fills
 * 25–100 %. App-internal broadcasts report finish, failure, low storage or a theme change. On
 * finish the activity waits one second, offers an interstitial, then opens the share screen; on
 * abort or an unfinished destroy it resets state and removes partial output.
 */
package com.valrelin.marriagevideomaker.slideshow.activity;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.nativead.NativeAd;
import com.valrelin.marriagevideomaker.GeneralValues;
import com.valrelin.marriagevideomaker.InterstitialUtils;
import com.valrelin.marriagevideomaker.MainActivity;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.slideshow.CreateVideoService;
import com.valrelin.marriagevideomaker.slideshow.ImageCreatorService;
import com.valrelin.marriagevideomaker.slideshow.OnProgressReceiver;
import com.valrelin.marriagevideomaker.slideshow.THEMES;
import com.valrelin.marriagevideomaker.slideshow.utils.AppUtils;
import com.valrelin.marriagevideomaker.slideshow.utils.FileUtils;
import com.valrelin.marriagevideomaker.slideshow.utils.PrefUtils;
import com.valrelin.marriagevideomaker.slideshow.utils.SharedPrefs;

import java.io.File;

public class ProgressActivity extends AppCompatActivity implements OnProgressReceiver {
    /**
     * The channel id is used both to create the channel and to build the notification, so the two
     * must stay equal for the notification to appear on API 26+.
     */
    private static final String video_creator_channel_id = "video creator channel id";
    private static final String video_creator_notification = "video creator notification";
    private static final String video_creator_description = "video creator description";
    FrameLayout fl_adplaceholder;
    Intent ActivityIntent;
    private NativeAd nativeAd;
    public TextView tv_progress;
    private NotificationCompat.Builder notification_compat = null;
    private NotificationManager notification_manager = null;
    private MyApplication myApp;
    /**
     * Guards startCreateVideo so the services are launched once, even if an action_change_theme
     * broadcast arrives later or the activity is recreated from saved state.
     */
    private boolean isCreationStarted = false;
    /**
     * Output file name from the launching intent's EXTRA_TEXT; it is passed to CreateVideoService,
     * and when it is null onDestroy deletes nothing.
     */
    private String save_video_file_name;
    /**
     * Maps each broadcast action to a step: finish, failure, low storage (which adds a toast) and
     * a theme change that may start creation.
     */
    private final BroadcastReceiver MyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case "Finish_create":
                    // OnCreateVideo truncates to int, so the last update can show 99 %; the finish
                    // broadcast forces the final 100 %.
                    tv_progress.setText("100 %");
                    CompleteCreateVideo();
                    break;

                case "action_faild_create_video":
                    abortCreateVideo(false);
                    break;
                case "action_not_enough_space_storage":
                    abortCreateVideo(true);
                    break;
                case "action_change_theme":
                // onCreate skips starting when MyApplication.ThemeChange is set, so in that case
                // this broadcast is what launches the services; isCreationStarted makes repeats
                // harmless.
                startCreateVideo();
                    break;
            }

        }
    };
    /**
     * Kept in a field so abortCreateVideo can drop a pending share step.
     */
    private Handler complete_create_video_handler;
    private boolean isCreationDone = false;
    /**
     * Set in onStop and cleared in onRestart; while it is true a finished build shows no ad, and
     * onRestart opens the share screen instead.
     */
    private boolean isActivityStopped = false;
    /**
     * onDestroy cancels notification 1001, and this flag stops a late image callback from posting
     * it again.
     */
    private boolean isActivityDestroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slideshow_activity_progress);
        myApp = MyApplication.MyApp();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (getIntent() != null && getIntent().getExtras() != null) {
            String extra_theme = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        }

        FrameLayout btnBack = findViewById(R.id.top_bar_back_button);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tv_progress = findViewById(R.id.tv_progress);

        // The thumbnail comes from the first selected image; the size check avoids get(0) on an
        // empty list.
        if (myApp.GetSelectedImage().size() != 0) {
            ImageView iv_thumbnail = findViewById(R.id.iv_thumbnail);
            Glide.with(this)
                    .load(myApp.GetSelectedImage().get(0).imagePath)
                    .override(1080, 1080)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(iv_thumbnail);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Finish_create");
        intentFilter.addAction("action_faild_create_video");
        intentFilter.addAction("action_not_enough_space_storage");
        intentFilter.addAction("action_change_theme");

        // On API 33+ the receiver is registered as not exported, so only broadcasts from inside
        // the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(MyReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(MyReceiver, intentFilter);
        }

        notification_manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        int importance = NotificationManager.IMPORTANCE_LOW;
        // Channels exist only from API 26; on older versions the builder's channel id is ignored.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notification_manager != null) {
                NotificationChannel notificationChannel = new NotificationChannel(video_creator_channel_id, video_creator_notification, importance);
                notificationChannel.setDescription(video_creator_description);
                notificationChannel.enableVibration(false);
                notification_manager.createNotificationChannel(notificationChannel);
            }
        }
        // The builder is kept in a field and reused by OnCreateImage, which sets its progress and
        // re-posts it under id 1001.
        notification_compat = new NotificationCompat.Builder(getApplicationContext(), video_creator_channel_id);
        notification_compat.setContentTitle(getString(R.string.creatting_video)).setContentText(getString(R.string.making_process))
                .setSmallIcon(R.mipmap.ic_launcher);
        notification_compat.build();

        save_video_file_name = getIntent().getStringExtra(Intent.EXTRA_TEXT);

        // On recreation the services may already be running. If no images remain in memory, the
        // service is not running and no export was marked complete, the build cannot resume, so
        // the user is sent to MainActivity in a fresh task. In every case creation counts as
        // started so it is not launched again.
        if (savedInstanceState != null) {
            if (MyApplication.MyApp().videoImages.size() == 0 && MyApplication.MyApp().GetSelectedImage().size() == 0 && !isCreateVideoServiceRunning(this)) {
                if (!SharedPrefs.getInstance(this).getValueOrDefault("key_export_complete", Boolean.class, false)) {
                    Toast.makeText(this, getString(R.string.create_video_faild), Toast.LENGTH_SHORT).show();
                    notification_manager.cancel(1001);
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
            isCreationStarted = true;
        } else {
            if (!MyApplication.ThemeChange) {
                startCreateVideo();
            }
        }
    }

    public void CompleteCreateVideo() {
        // Both the Finish_create broadcast and onPathReady call this; the one-second delay runs
        // before the ad and share step.
        complete_create_video_handler = new Handler();
        complete_create_video_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showInterstitialThenShare();
            }
        }, 1000);
    }

    /**
     * Order matters: creation state is refreshed, ImageCreatorService gets the chosen theme, the
     * STOP flag is reset from the 1 that abort writes, and CreateVideoService gets the output
     * name.
     */
    public void startCreateVideo() {
        if (!isCreationStarted) {
            isCreationStarted = true;
            MyApplication.isBreak = false;
            AppUtils.refreshCreationState(ProgressActivity.this);
            Intent service = new Intent(this, ImageCreatorService.class);
            service.putExtra("selected_theme", PrefUtils.getSelectedTheme(this));
            startService(service);
            SharedPrefs.getInstance(this).putValue("STOP",0);
            startService(new Intent(this, CreateVideoService.class).putExtra(Intent.EXTRA_TEXT, save_video_file_name));
        }
    }

    // This Loads Interstitial Ads First Then share video
    public void showInterstitialThenShare() {
        // Set before anything else so onDestroy keeps the finished file and onRestart can still
        // navigate if the ad step is skipped.
        isCreationDone = true;
        AppUtils.refreshCreationState(ProgressActivity.this);
        // While the activity is in the background no ad is shown; onRestart completes the
        // navigation instead.
        if (!isActivityStopped) {
            // onAdLoaded shows a waiting dialog and the other callbacks dismiss it; only
            // onAdClosed opens the share screen with the saved video path and finishes this
            // activity.
            InterstitialUtils.InterstitialKey().Installation(ProgressActivity.this, new InterstitialUtils.AdsCallback() {
                @Override
                public void onAdClosed() {
                    GeneralValues.DismissDialog();
                    Intent intent = new Intent(ProgressActivity.this, SlideshowShareActivity.class);
                    intent.putExtra("source_dir_path", GeneralValues.video_file_path);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onAdLoaded() {
                    GeneralValues.ShowDialog(ProgressActivity.this);
                }

                @Override
                public void onAdFailed() {
                    GeneralValues.DismissDialog();
                }

                @Override
                public void onAdShow() {
                    GeneralValues.DismissDialog();
                }
            }, true, false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation first; "yes" aborts without the storage message and "no" just
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.are_you_sure)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        abortCreateVideo(false);
                    }
                })
                .setNegativeButton(getString(R.string.no), null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onDestroy() {
        isActivityDestroyed = true;
        notification_manager.cancel(1001);
        // The output file is kept when creation finished, when no name was given, or when the
        // activity is only being recreated for a configuration change while the service keeps
        // working.
        if (isCreationDone || save_video_file_name == null || isChangingConfigurations()) {
            // Do nothing creation done, or the screen is made again (a turn of the phone) while the service goes on
        } else {
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(1001);
            if (save_video_file_name != null) {
                // A partial video is removed both as a plain file and through
                // FileUtils.DeleteVideo with its absolute path.
                String folder = AppUtils.GetSaveVideoFolderPath();
                File file = new File(folder, save_video_file_name);
                if (file.exists()) {
                    file.delete();
                    FileUtils.DeleteVideo(this, file.getAbsolutePath());
                }
            }
        }
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // the failure is caught and onDestroy still reaches super.
        try {
            unregisterReceiver(this.MyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        isActivityStopped = false;
        // Covers the case where the build finished while the activity was stopped and the ad step
        // was skipped.
        if (isCreationDone) {
            Intent intent = new Intent(this, SlideshowShareActivity.class);
            intent.putExtra("source_dir_path", GeneralValues.video_file_path);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // From here on the application object delivers progress callbacks to this activity.
        myApp.SetProgressReceiver(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        isActivityStopped = true;
    }


    /**
     * Cancels the pending share step and shows a toast if storage ran out. It then resets shared
     * app state to defaults (Shine theme, 2-second video time, no images, no music), sets STOP to
     * 1 and broadcasts cancel_video. Finally it removes the notification, clears temporary data
     * and closes the screen.
     */
    public void abortCreateVideo(boolean IS_STORAGE_FULL) {

        if (complete_create_video_handler != null) {
            complete_create_video_handler.removeCallbacksAndMessages(null);
        }
        if (IS_STORAGE_FULL) {
            Toast.makeText(getApplicationContext(), getString(R.string.storage_space_not_enough), Toast.LENGTH_SHORT).show();
        }

        MyApplication.isBreak = true;
        myApp.selected_theme = THEMES.Shine;
        myApp.SetVideoTime(2f);

        myApp.videoImages.clear();
        myApp.selectmusic = false;
        SharedPrefs.getInstance(this).putValue("STOP",1);
        sendBroadcast(new Intent("cancel_video"));
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(1001);
        FileUtils.clearTempData(ProgressActivity.this, null);
        finish();
    }

    public static boolean isCreateVideoServiceRunning(Context appContext) {
        ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans every running service and returns true at the first one whose class name matches
        // CreateVideoService.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (CreateVideoService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPathReady(String path) {
        CompleteCreateVideo();
    }

    @Override
    public void OnCreateImage(float progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Image progress fills the first quarter, for example 40 becomes 40 * 25 / 100 =
                // 10 and shows "10 %". Values below 4 truncate to 0 and are skipped, so the text
                // stays unchanged at the very start.
                int create_image_progress = (int) (progress * 25f / 100f);
                if (create_image_progress > 0 && create_image_progress <= 25) {
                    tv_progress.setText(create_image_progress + " %");
                    if (!isActivityDestroyed) {
                        notification_compat.setProgress(100, create_image_progress, false);
                        notification_manager.notify(1001, notification_compat.build());
                    }
                }
            }
        });
    }

    @Override
    public void OnCreateVideo(float progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Encoding fills 25–100 %, for example 0 shows 25, 50 gives 62.5 and shows 62, and
                // 100 shows 100. The notification is not updated in this phase, so it keeps its
                // last image-phase value.
                int complete_progress = (int) (progress * 75f / 100f + 25);
                if (complete_progress > 0 && complete_progress <= 100) {
                    tv_progress.setText(complete_progress + " %");
                }
            }
        });
    }
}
