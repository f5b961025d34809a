/*
 * Renders the selected slideshow images, with an optional overlay frame and an optional music
 * track, into a single video file using FFmpeg on the IntentService worker thread. onHandleIntent
 * registers a cancel receiver, prepares a progress notification and installs an FFmpeg log
 * callback, then calls createVideo. createVideo first runs an audio-trimming FFmpeg command if
 * music is selected, waits for the image service to finish, writes a concat list of image paths
 * and runs the video command through CommandProcess. Cancellation is carried by the
 * shared-preference key STOP, which the receiver sets and the log callback, wait loops and
 * CommandProcess all read. The flags music_process, music_finished, music_failed, video_process
 * and cancel_process_video let the log callback and CommandProcess tell which step is running.
 */
package com.valrelin.marriagevideomaker.slideshow;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.valrelin.marriagevideomaker.GeneralValues;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.slideshow.utils.AppUtils;
import com.valrelin.marriagevideomaker.slideshow.utils.FileUtils;
import com.valrelin.marriagevideomaker.slideshow.utils.ScalingUtilities;
import com.valrelin.marriagevideomaker.slideshow.utils.SharedPrefs;
import com.valrelin.marriagevideomaker.slideshow.utils.SlideMusic;
import com.valrelin.marriagevideomaker.slideshow.utils.SlideMusicList;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateVideoService extends IntentService {
    /**
     * Shared-preferences key used as the cancel flag; the value 1 means the user asked to stop.
     */
    public static final String STOP = "STOP";
    private static final String chanel_id_create = "chanel_id_create";
    private static final String create_description = "create_description";
    private static final String create_notification = "create_notification";
    private static final String class_name = CreateVideoService.class.getName();
    private MyApplication application;
    private NotificationCompat.Builder notification_compat = null;
    private NotificationManager notification_manager = null;
    private String video_file_name = null;
    /**
     * True while the audio-trimming command runs, so CommandProcess treats its success as the end
     * of the music step and the log callback skips progress updates.
     */
    private boolean music_process = false;
    /**
     * Set when the music step succeeds; createVideo spins on it before building the video.
     */
    private boolean music_finished = false;
    /**
     * Copied from music_process when an FFmpeg run fails, which lets createVideo leave its music
     * wait loop.
     */
    private boolean music_failed = false;
    /**
     * Output path built from the save folder and the file name sent in the intent; it is deleted
     * on cancel or failure.
     */
    private String final_video_path;
    /**
     * Turns a "cancel_video" broadcast into STOP=1 in shared preferences, where the log callback,
     * wait loops and CommandProcess pick it up.
     */
    private final BroadcastReceiver MyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cancel_video".equals(intent.getAction())) {
                SharedPrefs.getInstance(getApplicationContext()).putValue(STOP, 1);
            }
        }
    };
    /**
     * Set once the video command succeeds; after that, further log lines only clear the progress
     * notification.
     */
    private boolean video_process = false;
    /**
     * Keeps CancelProcessOfVideoCreate from running again for each log line that arrives after the
     * first cancel.
     */
    private boolean cancel_process_video = false;
    /**
     * Last percentage parsed by GetProcessTime, returned for log lines that carry no time stamp.
     */
    private int last_progress = 0;
    /**
     * Expected video length in seconds; it is the divisor for progress and the -t limit of the
     * video command.
     */
    private float total_second;

    public CreateVideoService() {
        this(class_name);
    }

    public CreateVideoService(String name) {
        super(name);
    }

    @Override
    public void onHandleIntent(Intent workIntent) {
        // From Android 13 the export flag is passed explicitly when registering the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(MyReceiver, new IntentFilter("cancel_video"), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(MyReceiver, new IntentFilter("cancel_video"));
        }
        application = MyApplication.MyApp();
        video_file_name = workIntent.getStringExtra(Intent.EXTRA_TEXT);
        final_video_path = AppUtils.GetSaveVideoFolderPath() + File.separator + video_file_name;
        notification_manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8; the channel is low importance with
        // vibration off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notification_manager != null) {
            NotificationChannel channel = new NotificationChannel(chanel_id_create, create_notification, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(create_description);
            channel.enableVibration(false);
            notification_manager.createNotificationChannel(channel);
        }
        notification_compat = new NotificationCompat.Builder(getApplicationContext(), chanel_id_create);
        notification_compat.setContentTitle(getString(R.string.creatting_video))
                .setContentText(getString(R.string.making_process))
                .setSmallIcon(R.mipmap.ic_launcher);
        notification_compat.build();
        // Every FFmpeg log line arrives here, so this callback both polls the cancel flag and
        // drives the notification progress; cancellation is noticed only while FFmpeg is producing
        // output.
        Config.enableLogCallback(new LogCallback() {
            @Override
            public void apply(LogMessage logMessage) {
                if (logMessage != null && logMessage.getText() != null) {
                    if (SharedPrefs.getInstance(getApplicationContext()).getValue(STOP, Integer.class) == 1) {
                        if (!cancel_process_video) {
                            // 1001 is the notification id used for the progress notification
                            // throughout the service.
                            notification_manager.cancel(1001);
                            CancelProcessOfVideoCreate();
                            return;
                        }
                    } else if (!music_process) {
                        if (video_process) {
                            notification_manager.cancel(1001);
                            return;
                        }
                        // the first 25% is reserved for image preparation
                        int progress = (int) (GetProcessTime(logMessage.getText()) * 75f / 100) + 25;
                        // With total_second 20 and a line containing time=00:00:10.00,
                        // GetProcessTime gives 50, so progress is (int)37.5 + 25 = 62.
                        if (progress > 0 && progress <= 100) {
                            notification_compat.setProgress(100, progress, false);
                            notification_manager.notify(1001, notification_compat.build());
                        }
                    }
                }
            }
        });
        createVideo();
    }

    private void joinArgs(String[] args) {
        String finalArgument = "";
        for (String arg : args) {
            finalArgument = finalArgument + arg + ", ";
        }
    }

    private void createVideo() {
        // One slide gap per image pair, e.g. GetVideoTime 2 and 6 images give 2 * 5 = 10 seconds;
        // a single image gives 0.
        total_second = application.GetVideoTime() * (application.GetSelectedImage().size() - 1);
        // size stays null when no music is selected, which skips the music step.
        Integer size = (SlideMusicList.SlideMusicData().GetMusicListSize() > 0) ? SlideMusicList.SlideMusicData().GetMusicListSize() : null;
        if (size != null) {
            CreateMusic();
            // wait until the music track is ready or the user cancels
            while (SharedPrefs.getInstance(getApplicationContext()).getValue(STOP, Integer.class) != 1 && !music_finished) {
                // CommandProcess runs FFmpeg synchronously, so by this point the music run has
                // already set music_finished or music_failed unless it was cancelled.
                if (music_failed)
                    return;
            }
        }
        // wait until the images are ready or the user cancels
        while (SharedPrefs.getInstance(getApplicationContext()).getValue(STOP, Integer.class) != 1 && !ImageCreatorService.creationFinished) {
        }
        // List file for FFmpeg's concat demuxer; it is deleted first because CreateVideoTxtFile
        // only appends.
        File fileVideoList = new File(GeneralValues.GetFileDirPath(getApplicationContext()), "video.txt");
        if (fileVideoList.exists()) {
            fileVideoList.delete();
        }
        // One "file '<path>'" line per prepared image, in list order, which is the frame order of
        // the video.
        for (int i = 0; i < application.videoImages.size(); i++) {
            String file_name = application.videoImages.get(i);
            String text = String.format("file '%s'", file_name);
            CreateVideoTxtFile(text);
        }
        // A frame value of -1 means no overlay frame was chosen.
        boolean isImageWithFrame = application.GetVideoFrame() != -1;
        boolean isMusicHere = SlideMusicList.SlideMusicData().GetMusicListSize() > 0;
        String[] command = CommandofCreateVideo(fileVideoList, isImageWithFrame, isMusicHere, final_video_path);
        joinArgs(command);
        // Last cancel check before the long render starts.
        if (SharedPrefs.getInstance(getApplicationContext()).getValueOrDefault(STOP, Integer.class, 0) == 1) {
            CancelProcessOfVideoCreate();
            return;
        }
        CommandProcess(command);
    }

    /**
     * Only the first music entry, index 0, is trimmed and used.
     */
    private void CreateMusic() {
        if (SlideMusicList.SlideMusicData().GetMusicListSize() > 0) {
            SlideMusic slideMusic = SlideMusicList.SlideMusicData().GetMusicData(0);
            File audioPathFile = AppUtils.audioPath(getApplicationContext());
            String musicCommand[] = CommandofCreateMusic(slideMusic, audioPathFile.getAbsolutePath());
            // Any earlier trimmed file is removed before FFmpeg writes a new one, since the music
            // command carries no -y overwrite flag.
            if (audioPathFile.exists()) {
                audioPathFile.delete();
            }
            // Set before running so the log callback and CommandProcess treat this run as the
            // music step.
            music_process = true;
            CommandProcess(musicCommand);
        }
    }

    private void CancelProcessOfVideoCreate() {
        // Set first so log lines still arriving while FFmpeg stops do not re-enter this method.
        cancel_process_video = true;
        FFmpeg.cancel();
        // The partial output is removed from disk and also passed to FileUtils.DeleteVideo.
        if (final_video_path != null) {
            File file_delete = new File(final_video_path);
            if (file_delete.exists()) {
                file_delete.delete();
                FileUtils.DeleteVideo(getApplicationContext(), final_video_path);
            }
        }
        stopSelf();
    }

    /**
     * Appends one line to video.txt, creating the directory and file if needed; an IOException is
     * printed and that line is lost.
     */
    public void CreateVideoTxtFile(String text) {
        String filepath = GeneralValues.GetFileDirPath(getApplicationContext());
        if (!(new File(filepath).exists())) {
            new File(filepath).mkdirs();
        }
        File videoTxt = new File(filepath, "video.txt");
        try {
            if (!videoTxt.exists()) {
                videoTxt.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // FileWriter in append mode, so each call adds to the end of the list.
            BufferedWriter writer = new BufferedWriter(new FileWriter(videoTxt, true));
            writer.append(text);
            writer.newLine();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onHandleIntent.
        unregisterReceiver(MyReceiver);
        super.onDestroy();
    }

    /**
     * Decodes the chosen frame drawable and writes it as a PNG at framePath for use as the second
     * FFmpeg input.
     */
    private void CreateFrameFile() {
        try {
            Bitmap b = BitmapFactory.decodeResource(getResources(), application.GetVideoFrame());
            Bitmap bitmap;
            // Center-crop scaling is done only when the resource size differs from the video size.
            if (b.getWidth() != MyApplication.VIDEO_WIDTH || b.getHeight() != MyApplication.VIDEO_HEIGHT)
                bitmap = ScalingUtilities.scaleCenterCrop(b, MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT);
            else
                bitmap = b;
            if (bitmap != null) {
                FileOutputStream outputStream = new FileOutputStream(AppUtils.framePath(getApplicationContext()));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                bitmap.recycle();
                System.gc();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the percentage of total_second reached by the last time= stamp in the log line, and
     * posts each parsed value to the progress receiver on the main thread.
     */
    private int GetProcessTime(final String logs) {
        // Matches text such as "time=00:01:05.40".
        String regularExpression = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
        Pattern compiledPattern = Pattern.compile(regularExpression);
        Matcher matcher = compiledPattern.matcher(logs);
        int progress = 0;
        // Lines without "time=" return last_progress unchanged.
        if (!TextUtils.isEmpty(logs) && logs.contains("time=")) {
            while (matcher.find()) {
                String duration = matcher.group();
                duration = duration.substring(duration.lastIndexOf('=') + 1);
                String[] parts = duration.split(":");
                // Hours * 3600 + minutes * 60 + seconds; "00:01:05.40" gives 65.4, which is 65
                // percent of a total_second of 100.
                float seconds = (Float.parseFloat(parts[0])) * 3600 + Float.parseFloat(parts[1]) * 60 + Float.parseFloat(parts[2]);
                Log.e("time", "totalSecond:" + seconds);
                progress = (int) ((seconds * 100) / total_second);
                final double totalSecond = seconds;
                // The progress receiver is called on the main looper rather than the worker
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (application.GetProgressReceiver() != null)
                            application.GetProgressReceiver().OnCreateVideo((float) ((totalSecond * 100) / total_second));
                    }
                });
            }
            last_progress = progress;
            return progress;
        } else {
            return last_progress;
        }
    }

    /**
     * Runs one FFmpeg command synchronously and handles three outcomes: success, cancel (no action
     * here) and failure.
     */
    private void CommandProcess(String[] command) {
        int process_result = FFmpeg.execute(command);
        if (process_result == Config.RETURN_CODE_SUCCESS) {
            // A run that finished after the user asked to stop is handled as a cancel, and its
            // output is deleted.
            if (SharedPrefs.getInstance(getApplicationContext()).getValue(STOP, Integer.class) == 1) {
                CancelProcessOfVideoCreate();
                return;
            } else if (music_process) {
                music_process = false;
                music_finished = true;
                return;
            }
            // From here on the log callback only clears the notification.
            video_process = true;
            GeneralValues.video_file_path = final_video_path;
            try {
                // From Android 11 only a scan broadcast is sent; older versions insert a
                // MediaStore row and broadcast a scan with the returned URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    sendBroadcast(
                            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(final_video_path)))
                    );
                } else {
                    File file = new File(final_video_path);
                    long file_size = file.length();
                    ContentValues valuesVideos = new ContentValues();
                    valuesVideos.put(MediaStore.Video.Media.DATA, final_video_path);
                    valuesVideos.put(MediaStore.Video.Media.RESOLUTION, MyApplication.VIDEO_WIDTH + "x" + MyApplication.VIDEO_HEIGHT);
                    valuesVideos.put(MediaStore.Video.Media.TITLE, video_file_name);
                    valuesVideos.put(MediaStore.Video.Media.SIZE, file_size);
                    valuesVideos.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
                    // Duration is stored in milliseconds, e.g. 10 seconds becomes 10000.
                    valuesVideos.put(MediaStore.Video.Media.DURATION, total_second * 1000);
                    valuesVideos.put(MediaStore.Video.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                    valuesVideos.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                    // DATE_TAKEN is in milliseconds, while the two date fields above are in
                    // seconds.
                    valuesVideos.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                    Uri uri = getContentResolver().insert(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, valuesVideos);
                    sendBroadcast(
                            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            NotificationManager done_notification_manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            done_notification_manager.cancel(1001);
            // Listeners receive the output path in the "File_path" extra.
            sendBroadcast(new Intent("Finish_create").putExtra("File_path", final_video_path));
            stopSelf();
        } else if (process_result != Config.RETURN_CODE_CANCEL) {
            // music_failed becomes true only when the failing run was the music step.
            music_failed = music_process;
            File file_delete = new File(final_video_path);
            if (file_delete.exists()) {
                file_delete.delete();
            }
            Toast.makeText(getApplicationContext(), R.string.create_video_faild, Toast.LENGTH_SHORT).show();
            sendBroadcast(new Intent("action_faild_create_video"));
            stopSelf();
        }
    }

    /**
     * Builds the trimming command: the source seeks to starttime / 1000 seconds, takes endtime /
     * 1000 as the -t duration, and copies the audio stream without re-encoding.
     */
    private String[] CommandofCreateMusic(SlideMusic slideMusic, String musicPath) {
        String command[] = {
                "-i",
                slideMusic.musicpath,
                "-ss",
                "" + slideMusic.starttime / 1000,
                "-t",
                slideMusic.endtime / 1000 + "",
                "-acodec",
                "copy",
                "-preset",
                "ultrafast",
                musicPath,
                "-hide_banner"
        };
        return command;
    }

    /**
     * Input order matters: the concat list is input 0, the frame PNG is input 1 when present, and
     * the audio comes last; the -map values below depend on this.
     */
    public String[] CommandofCreateVideo(File file, boolean isFrameWithImage, boolean isMusicHere, String outpath) {
        ArrayList commandList = new ArrayList();
        commandList.add("-r");
        // Input rate for the concat list; a GetVideoTime of 2 gives 100 / 2 / 2 = 25.
        commandList.add(100 / 2 / application.GetVideoTime() + "");
        commandList.add("-f");
        commandList.add("concat");
        // "-safe 0" lets the concat list hold absolute paths.
        commandList.add("-safe");
        commandList.add("0");
        commandList.add("-i");
        commandList.add(file.getAbsolutePath());
        if (isFrameWithImage) {
            // An existing frame PNG is reused; it is created only when missing.
            if (!AppUtils.framePath(getApplicationContext()).exists()) {
                CreateFrameFile();
            }
            commandList.add("-i");
            commandList.add(AppUtils.framePath(getApplicationContext()).getAbsolutePath());
        }
        if (isMusicHere) {
            // "-stream_loop -1" repeats the audio indefinitely, so a short track still covers the
            // video; -shortest and -t end the output.
            commandList.add("-stream_loop");
            commandList.add("-1");
            commandList.add("-i");
            commandList.add(AppUtils.audioPath(getApplicationContext()).getAbsolutePath());
        }
        // "overlay= 0:0" draws the frame input over the slideshow at the top-left corner.
        if (isFrameWithImage)
            commandList.add("-filter_complex");
        if (isFrameWithImage)
            commandList.add("overlay= 0:0");
        if (isMusicHere) {
            commandList.add("-shortest");
            commandList.add("-map");
            commandList.add("0:v:0");
            commandList.add("-map");
            // The audio is input 2 when the frame occupies input 1, otherwise it is input 1.
            String parameterum = String.format("%s:a:0", (isFrameWithImage) ? "2" : "1");
            commandList.add(parameterum);
        }
        commandList.add("-strict");
        commandList.add("-experimental");
        // Output at 30 fps, capped at total_second, encoded as H.264 in yuv420p with two audio
        // channels; -y overwrites an existing file.
        commandList.add("-r");
        commandList.add("30");
        commandList.add("-t");
        commandList.add(String.valueOf(total_second));
        commandList.add("-c:v");
        commandList.add("libx264");
        commandList.add("-pix_fmt");
        commandList.add("yuv420p");
        commandList.add("-ac");
        commandList.add("2");
        commandList.add("-preset");
        commandList.add("ultrafast");
        commandList.add("-y");
        commandList.add(outpath);
        String command[] = (String[]) commandList.toArray(new String[0]);
        return command;
    }
}
