/*
 * Builds a slideshow video in the background with ffmpeg, from the images and settings held in
 * MyApplication.instance. onHandleIntent starts by building the audio, but only when a
 * selectionListener is set: it writes a concat list that repeats that track and runs ffmpeg to
 * produce audio.mp3. It then spins until that pass ends and until
 * ImageCreatorService.imageComplete turns true, writes a second concat list of the frame paths,
 * and runs the final encode with an optional overlay image and audio. runFfmpeg blocks its caller
 * on a latch until the listener reports success or failure, and the listener's callbacks drive the
 * notification, media-store registration, reset of shared app state and the result broadcasts. The
 * STOP preference is checked between stages and on every progress tick; when it equals 1 the
 * output file is deleted and the service stops.
 */
package com.valrelin.marriagevideomaker.videomaker;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import b.i.b.j;

import com.valrelin.marriagevideomaker.R;

import app.ffmpeg.async.task.FfmpegListener;
import app.ffmpeg.async.task.FfmpegTask;
import app.slideshow.video.util.CancelReceiver;
import app.slideshow.video.util.FileUtils;
import app.slideshow.video.util.MediaUtils;
import app.slideshow.video.util.ProgressRunnable;
import app.slideshow.video.util.ThemeType;
import app.slideshow.video.util.helper.BitmapUtils;
import app.slideshow.video.util.helper.CacheCleaner;
import app.slideshow.video.util.helper.PrefsManager;
import app.slideshow.video.util.helper.TempPaths;
import app.storage.files.path.PathUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * IntentService runs onHandleIntent on a single worker thread; the fields below are the state
 * shared between that thread and the ffmpeg listener callbacks.
 */
public class CreateVideoService extends IntentService {
    public MyApplication app;


    /**
     * audioFile is the mp3 produced by the first ffmpeg pass; audioListFile is the concat list
     * that pass reads, both under workDir.
     */
    public File audioFile, audioListFile;

    /**
     * Set by onSuccess of the audio pass and read by the spin loop in onHandleIntent; volatile so
     * the loop sees the write made in the callback.
     */
    public volatile boolean audioDone = false;
    /**
     * Copied from creatingAudio in onFailure, so it becomes true only when the audio pass fails;
     * the spin loop then returns without encoding.
     */
    public volatile boolean audioFailed = false;
    /**
     * True while the audio pass runs; onProgress skips notification updates on it, and onSuccess
     * and onFailure use it to tell the two passes apart.
     */
    public boolean creatingAudio = false;


    public String workDir;
    public String outputPath;
    /**
     * Length of the video in seconds; used for ffmpeg's -t, the progress percentage and, times
     * 1000, the media-store duration.
     */
    public float videoDuration;


    public NotificationManager notificationManager;

    /**
     * Built in onHandleIntent on channelId and reused by every progress update posted under id
     * 1001.
     */
    public j notificationBuilder = null;
    /**
     * Output file name taken from the intent's EXTRA_TEXT, also stored as the media-store title.
     */
    public String fileName = null;

    /**
     * Registered for the "cancel_video" action at the start of onHandleIntent and unregistered in
     * onDestroy.
     */
    public BroadcastReceiver cancelReceiver = new CancelReceiver(this);

    public CreateVideoService() {
        super(CreateVideoService.class.getName());
    }


    @SuppressLint("WrongConstant")
    @Override
    public void onHandleIntent(Intent intent) {
        // Registered before any work so a cancel broadcast can arrive during either ffmpeg pass.
        registerReceiver(cancelReceiver, new IntentFilter("cancel_video"));

        app = MyApplication.instance;

        fileName = intent.getStringExtra(Intent.EXTRA_TEXT);


        // Both paths sit under the BsSlideShow folder of external storage; outputPath is workDir
        // plus "/" plus fileName.
        workDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BsSlideShow";
        outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BsSlideShow/" + fileName;
        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        // From Android O on, a channel must exist before notifying; older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "create_notification",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("create_description");
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }


        notificationBuilder = new j(this, channelId);
        notificationBuilder.c(getString(R.string.creatting_video));
        notificationBuilder.b(getString(R.string.making_process));
        notificationBuilder.n.icon = R.mipmap.ic_launcher;

        notificationBuilder.a();
        System.currentTimeMillis();


        // Each selected image after the first adds zoom seconds; for example zoom 2 with 6 items
        // gives 2 * 5 = 10 seconds.
        videoDuration = (app.zoom) * (app.selectedItems.size() - 1);

        Log.e("photoslideshow", "timeeeeeee " + videoDuration);

        audioListFile = new File(workDir + "/.temp/audio.txt");
        audioFile = new File(workDir + "/audio.mp3");


        // Old files are removed first because the concat list below is written in append mode, so
        // a leftover audio.txt would keep earlier lines.
        audioFile.delete();
        audioListFile.delete();

        if (app.selectionListener != null) {

            // repeat the track in the concat list until it covers the whole video
            for (int i = 0; ; i++) {

                // The same selectionListener.imagePath is appended once per loop turn, so the list
                // repeats one track.
                String line = String.format("file '%s'", app.selectionListener.imagePath);

                String dir = workDir + "/.temp";
                File dirFile = new File(dir);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                File file = new File(dir + "/audio.txt");
                if (!file.exists()) {
                    try {

                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    //BufferedWriter for performance, true to set append to file flag
                    BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
                    buf.append(line);
                    buf.newLine();
                    buf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Compares the video length in milliseconds with i times imageDuration: with
                // videoDuration 10 and imageDuration 4000 the check fails for i = 0, 1, 2 and
                // passes at i = 3, so four lines are listed before the audio pass starts.
                if (videoDuration * 1000 <= app.selectionListener.imageDuration * i) {


                    // Joins the listed copies into audio.mp3 by stream copy; -safe 0 lets the list
                    // hold absolute paths.
                    String[] commandsMp3 = {
                            "-f", "concat",
                            "-safe", "0",
                            "-i", audioListFile.getAbsolutePath(),
                            "-c", "copy",
                            "-preset", "ultrafast",
                            "-ac", "2",
                            audioFile.getAbsolutePath()
                    };
                    // Set before runFfmpeg so the listener treats this run as the audio pass;
                    // runFfmpeg blocks until it ends.
                    creatingAudio = true;
                    runFfmpeg(commandsMp3);
                    break;


                }

            }
        } else {
            // With no track to build, the audio wait loop below passes at once.
            audioDone = true;


        }


      Log.e("photoslideshow","xxxxxxxxxxxx111111111111111");
      // wait until the audio track is ready or a stop is requested
      while (true) {
          // Leaves the loop on a STOP request or on audioDone, and returns on audioFailed; a STOP
          // exit falls through to the final check before the encode, which deletes the output and
          // stops.
          if (PrefsManager.getInstance().get("STOP",Integer.class).intValue() == 1) {
              Log.e("photoslideshow","cancel create video");
              break;
          }
          if (audioDone) {
              break;
          }
          if (audioFailed) {
              return;
          }
      }
     Log.e("photoslideshow","xxxxxxxxxxxx222222222222222");
      // wait until the frame images are ready or a stop is requested
      while (true) {
          // Polls the static ImageCreatorService.imageComplete flag until it turns true, so the
          // frame list is written only after the frames exist.
          if (PrefsManager.getInstance().get("STOP",Integer.class) == stopSignal) {
              Log.e("photoslideshow","cancel create video");
              break;
          }
          if (ImageCreatorService.imageComplete) {
             Log.e("photoslideshow","complete create image");
              break;
          }
      }
      Log.e("photoslideshow","xxxxxxxxxxxx2333333333333");
        Log.d("vidlog", "video create start");
        // The list is deleted first because the loop appends; each selected path becomes one "file
        // '<path>'" line, in selection order.
        File file = new File(workDir + "/.temp/video.txt");
        file.delete();
        for (int i = 0; i < app.selectedPaths.size(); i++) {

            String line = String.format("file '%s'", app.selectedPaths.get(i));

            String dir = workDir + "/.temp";
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            File file2 = new File(dir + "/video.txt");
            Log.d("FFMPEG", "File append " + line);
            if (!file2.exists()) {
                try {

                    file2.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                //BufferedWriter for performance, true to set append to file flag
                BufferedWriter buf = new BufferedWriter(new FileWriter(file2, true));
                buf.append(line);
                buf.newLine();
                buf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Log.e("photoslideshow","xxxxxxxxxxxx4444444444");

        file = new File(workDir + "/.temp/video.txt");


        String[] commands;
        // Three encodes: frames only when there is no selectionListener; frames, overlay and audio
        // when selectedPosition is set; otherwise frames and audio.
        if (app.selectionListener == null) {

            // An input rate of 30 / zoom makes each listed image last zoom/30 seconds, e.g. zoom 2
            // gives 15 frames per second; output is resampled to 50.
            commands = new String[]{
                    "-r", String.valueOf(30.0f / app.zoom),
                    "-f", "concat",
                    "-i", file.getAbsolutePath(),
                    "-r", "50",
                    "-c:v", "libx264",

                    "-preset", "ultrafast",
                    "-pix_fmt", "yuv420p",
                    outputPath};

        } else {

            // selectedPosition is decoded as a drawable resource id below, with -1 meaning no
            // overlay.
            if (app.selectedPosition != -1) {


                File positionFile = FileUtils.overlayFile;
                // The PNG is written only if overlayFile is missing, so an existing file is reused
                // as is.
                if (!positionFile.exists()) {

                    try {

                        Bitmap icon = BitmapFactory.decodeResource(getResources(), app.selectedPosition);
                        // Width is matched to previewHeight and height to previewWidth, and the
                        // bitmap is rescaled only when either differs.
                        if (icon.getWidth() != MyApplication.previewHeight || icon.getHeight() != MyApplication.previewWidth) {
                            icon = BitmapUtils.scaleBitmap(icon, MyApplication.previewHeight, MyApplication.previewWidth);
                        }
                        FileOutputStream out = new FileOutputStream(positionFile);
                        icon.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();

                        icon.recycle();

                        System.gc();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                Log.e("photoslideshow", "fameeeeeeeeeeeeeeeee");
                // Inputs are the frame list, the overlay PNG and audio.mp3; overlay 0:0 places the
                // PNG at the top-left corner, and -t cuts the result to videoDuration seconds even
                // when the audio runs longer.
                commands = new String[]{
                        "-r", String.valueOf(30.0f / app.zoom),
                        "-f", "concat",
                        "-safe", "0",
                        "-i", file.getAbsolutePath(),
                        "-i", FileUtils.overlayFile.getAbsolutePath(),
                        "-i", "/storage/emulated/0/BsSlideShow/audio.mp3",
                        "-filter_complex", "overlay= 0:0",
                        "-strict", "experimental",
                        "-r", "50",
                        "-t", String.valueOf(videoDuration),
                        "-c:v", "libx264",
                        "-preset", "ultrafast",
                        "-pix_fmt", "yuv420p",
                        "-ac", "2",
                        outputPath};
            } else {

                commands = new String[]{
                        "-r", String.valueOf(30.0f / app.zoom),
                        "-f", "concat",
                        "-safe", "0",
                        "-i", file.getAbsolutePath(),
                        "-i", "/storage/emulated/0/BsSlideShow/audio.mp3",
                        "-strict", "experimental",
                        "-r", "50",
                        "-t", String.valueOf(videoDuration),
                        "-c:v", "libx264",

                        "-preset", "ultrafast",
                        "-pix_fmt", "yuv420p",
                        "-ac", "2",
                        outputPath};

            }

        }
       Log.e("photoslideshow","xxxxxxxxxxxx4455555555555");
        System.gc();

        // Last STOP check before the long encode; a default of 0 is used here if the preference is
        // unset.
        if (PrefsManager.getInstance().get("STOP",Integer.class,0).intValue() == 1) {
            deleteOutputAndStop();
           Log.e("photoslideshow","xxxxxxxxxxxx446666666665");
        } else {
            runFfmpeg(commands);
        }
    }

    /**
     * Removes any partial output file and asks the service to stop; called on cancel from
     * onHandleIntent and from the listener.
     */
    public void deleteOutputAndStop() {
        if (outputPath != null) {
            File fileDel = new File(outputPath);
            if (fileDel.exists()) {
                fileDel.delete();
            }
        }
        stopSelf();
    }


    /**
     * Runs ffmpeg with the given arguments in a background {@link FfmpegTask}.
     *
     * @param commands the ffmpeg commands to be executed
     */
    @SuppressLint("WrongConstant")
    public final void runFfmpeg(final String[] commands) {
        FfmpegTask task = new FfmpegTask();
        // the encode runs on its own; onHandleIntent's thread waits for its end, so that the service lives until then
        final CountDownLatch ended = new CountDownLatch(1);

        // onSuccess and onFailure release the latch as their first step, so onHandleIntent may
        // resume while the rest of the callback still runs; this is why the audio wait loop spins
        // on audioDone.
        task.listener = new FfmpegListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(Integer p) {
                Log.e("photoslideshow", "progress create video " + Integer.toString(p));
                // On STOP the notification is removed and the partial output deleted; otherwise
                // only the video pass updates notification 1001.
                if (PrefsManager.getInstance().get("STOP",Integer.class) == stopSignal) {
                    notificationManager.cancel(1001);
                    deleteOutputAndStop();


                } else {
                    if (!creatingAudio) {
                        // The progress value is turned into a string and searched for a time=
                        // field in createVideoProgress.
                        createVideoProgress(notificationBuilder, Integer.toString(p), videoDuration);
                        notificationManager.notify(1001, notificationBuilder.a());
                    }
                }
            }

            @Override
            public void onFailure(String failureMessage) {
                // Records whether the failed run was the audio pass; a video-pass failure leaves
                // audioFailed false.
                audioFailed = creatingAudio;
                ended.countDown();
                Log.e("xxx", "FAILED with output: " + failureMessage);

                // Removes any partial output, then shows a toast and sends
                // "action_faild_create_video" before stopping.
                File fileDel = new File(outputPath);
                if (fileDel.exists()) {
                    fileDel.delete();
                }

                Toast.makeText(getApplicationContext(), R.string.create_video_faild, Toast.LENGTH_SHORT).show();
                sendBroadcast(new Intent("action_faild_create_video"));
                stopSelf();
            }

            @Override
            public void onSuccess(String successMessage) {
                ended.countDown();
                Log.e("photoslideshow", "progress " + successMessage);
                // STOP after a successful run clears the selection listener and discards the
                // output.
                if (PrefsManager.getInstance().get("STOP",Integer.class) == stopSignal) {
                    app.setSelectionListener(null);
                    deleteOutputAndStop();
                } else {

                    // Audio pass: flags audioDone for the waiting loop and registers audio.mp3
                    // with the media store and the scanner.
                    if (creatingAudio) {
                        creatingAudio = false;
                        audioDone = true;
                        ContentValues values1 = new ContentValues();
                        values1.put(MediaStore.MediaColumns.DATA, audioFile.getAbsolutePath());
                        values1.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                        values1.put(MediaStore.MediaColumns.DURATION, MediaUtils.getDuration(audioFile.getAbsolutePath()));

                        getContentResolver()
                                .insert(MediaStore.Audio.Media.getContentUriForPath(audioFile.getAbsolutePath()), values1);

                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + audioFile.getAbsolutePath())));
                    } else {
                        Log.e("photoslideshow", "xxx create successssssssss");
                        try {
                            File out = new File(outputPath);
                            long size = out.length();
                            // Registers the video with its size, title and duration in
                            // milliseconds, using the current time for both date fields.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, outputPath);
                            values.put(MediaStore.MediaColumns.TITLE, fileName);
                            values.put(MediaStore.MediaColumns.SIZE, size);
                            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/*");
                            values.put(MediaStore.MediaColumns.DURATION, videoDuration * 1000);
                            values.put(MediaStore.MediaColumns.DATE_MODIFIED, "" + Calendar.getInstance().getTimeInMillis());
                            values.put(MediaStore.MediaColumns.DATE_ADDED, "" + Calendar.getInstance().getTimeInMillis());
                            getContentResolver()
                                    .insert(MediaStore.Video.Media.getContentUriForPath(outputPath), values);
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputPath))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {

                            ArrayList<String> tempPaths = TempPaths.paths;
                            final String s = PathUtils.getExternalPath("ImageEditSlideShow");

                            // File.delete removes a directory only when it is empty.
                            new File(s).delete();


                        } catch (Exception i) {
                            i.printStackTrace();
                        }


                        ((NotificationManager) getApplicationContext()
                                .getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1001);
                        // Resets the shared selection state on MyApplication so the next slideshow
                        // starts from zoom 2, theme Shine and no overlay.
                        app.selectedPaths.clear();
                        app.bucketImages = null;
                        app.selectedItems.clear();
                        System.gc();
                        app.loadGalleryImages();
                        app.selectedPosition = -1;
                        app.setZoom(2);
                        app.selectedTheme = ThemeType.Shine;
                        // Creates the CacheCleaner instance under its class lock if none exists
                        // yet.
                        synchronized (CacheCleaner.class) {
                            if (CacheCleaner.instance == null) {
                                CacheCleaner.instance = new CacheCleaner();
                            }
                        }
                        Context applicationContext = getApplicationContext();
                        // remove the temporary edited images from the media store and from storage
                        Cursor cursor = applicationContext.getContentResolver()
                                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, null, null, null);
                        // query may return null; each row whose path lies under
                        // Pictures/ImageEditSlideShow is removed from the media store and its file
                        // deleted.
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String path = cursor.getString(cursor.getColumnIndex("_data"));
                                String editDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                                        + "/Pictures/ImageEditSlideShow";
                                if (path != null && path.contains(editDir)) {
                                    applicationContext.getContentResolver()
                                            .delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{path});
                                    new File(path).delete();
                                }
                            }
                            cursor.close();
                        }
                        // Reports the finished output path to receivers of "Finish_create".
                        sendBroadcast(new Intent("Finish_create").putExtra("File_path", outputPath));
                        stopSelf();
                    }
                }
            }

        };
        task.execute(commands);
        try {
            ended.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Instance field initializers run in the constructor, before onHandleIntent, so channelId is
     * set when the channel and builder use it.
     */
    public String channelId = "chanel_id_create";
    @Override
    public void onDestroy() {
        Log.e("photoslideshow","onDestroy create video");
    // Pairs with the registerReceiver call at the start of onHandleIntent.
    unregisterReceiver(cancelReceiver);

        super.onDestroy();
    }

    /**
     * Last computed percent, reused when a progress message has no time= field.
     */
    public int lastProgress = 0;
    /**
     * Matches text such as "time=00:00:05.00" in ffmpeg output.
     */
    public String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";

    /**
     * Example: "time=00:00:05.00" with videoDuration 10 gives 5 seconds, so 50 percent;
     * ProgressRunnable gets 50.0 on the main looper and notificationBuilder.i becomes 25 + 37 =
     * 62.
     */
    private void createVideoProgress(j notificationBuilder, String lst, float videoDuration) {
        Pattern p = Pattern.compile(timePattern);
        Matcher m = p.matcher(lst);
        int progressPercent = 0;
        // Each match overwrites progressPercent, so the last time= in the message wins.
        if (!TextUtils.isEmpty(lst) && lst.contains("time=")) {

            while (m.find()) {
                String timestmp = m.group();

                timestmp = timestmp.substring(timestmp.lastIndexOf('=') + 1); //time in the format "00:04:51.40"

                // Hours, minutes and seconds are summed into seconds: "00:04:51.40" gives 0 * 3600
                // + 4 * 60 + 51.40 = 291.4.
                String[] timeSection = timestmp.split(":");
                float h = Float.valueOf(timeSection[0]) * 60 * 60;
                float min = Float.valueOf(timeSection[1]) * 60;
                float s = Float.valueOf(timeSection[2]);

                float totalSecond = h + min + s;

                Log.e("time", "totalSecond:" + totalSecond);
                progressPercent = (int) (totalSecond * 100 / videoDuration);

                new Handler(Looper.getMainLooper()).post(new ProgressRunnable(this, ((double) totalSecond * 100.0d) / ((double) videoDuration)));

            }
            lastProgress = progressPercent;
        } else {
            progressPercent = lastProgress;
            Log.e("time", "not contain time " + lst);
        }
        // The percentage is mapped into 25 to 100 for field i while h is set to 100; 0 percent
        // gives 25 and 100 percent gives 100.
        notificationBuilder.h = 100;
        notificationBuilder.i = 25 + (int) (progressPercent * 75.0f / 100.0f);
        notificationBuilder.j = false;

    }

    /**
     * STOP preference value that requests a stop, compared in onProgress, onSuccess and the frame
     * wait loop.
     */
    public static final Integer stopSignal = 1;
}
