/*
 * Builds a video from a template folder. A background scan finds the preview clip, the numbered
 * replaceable images and a JSON command template, then the screen loops the clip and lets the user
 * swap images, edit text entries and pick music. On export, the template's JSON arrays are
 * expanded into one mobile-ffmpeg argument list with placeholder tokens replaced. That list runs
 * asynchronously while a progress dialog shows percentages from the statistics callback. Without
 * music the render goes straight to a Movies subfolder; with music it renders to a temp file and a
 * second FFmpeg run lays the looped track under the video. Execution id fields let the dialog's
 * cancel button stop the active run, and each finished file is registered with the media store
 * before the share screen opens.
 */
package com.valrelin.marriagevideomaker.templatevideomaker.videomaker;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.valrelin.marriagevideomaker.GeneralValues;
import com.valrelin.marriagevideomaker.InterstitialUtils;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.music.MusicActivity;
import com.valrelin.marriagevideomaker.templatevideomaker.Template_Video_Share_Activity;
import com.valrelin.marriagevideomaker.templatevideomaker.Util;
import com.valrelin.marriagevideomaker.templatevideomaker.model.VideoData;
import com.valrelin.marriagevideomaker.templatevideomaker.selectimage.VideoSelectImageActivity;
import com.valrelin.marriagevideomaker.templatevideomaker.text.TextPickerActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the player view's controller visibility listener, which does nothing here, and as the
 * image adapter's click callback.
 */
public class VideoMakerActivity extends AppCompatActivity implements StyledPlayerControlView.VisibilityListener, AdapterImageSelection.ImageSelectionInterface {

    /**
     * Request codes passed to startActivityForResult; onActivityResult matches on them to tell
     * image, music and text results apart.
     */
    public static final int RESULT_PICK_IMAGE = 100;
    public static final int RESULT_PICK_MUSIC = 200;
    public static final int RESULT_ADD_TEXT = 300;
    /**
     * mobile-ffmpeg execution ids for the three possible runs. Each completion callback sets its
     * own id back to 0, and the cancel button treats a value above 0 as a run it can still stop.
     */
    private long createVideoWithReplaceMusicId;
    private long createVideoWithoutReplaceMusicId;
    private long replaceMusicId;
    public Dialog dialog;
    /**
     * Default length, overwritten in the background scan by the value from videodata.
     */
    public int video_second = 23;

    /**
     * Absolute path of output.mp4 found by the scan; PlayVideo builds the preview items from it.
     */
    public String video_path = "";
    /**
     * first_image_list collects every img_ file in directory order. second_image_list holds the
     * same files sorted by their number; the adapter shows it, and both FFmpeg commands read it
     * index for index against the template's images array.
     */
    public ArrayList<String> first_image_list = new ArrayList<>();
    public ArrayList<String> second_image_list = new ArrayList<>();
    /**
     * Gets one empty entry per image found, so it stays as long as first_image_list.
     */
    public ArrayList<String> crop_image_list = new ArrayList<>();
    public RecyclerView rv_image_selection;
    public TextView circleView;
    public File file;
    /**
     * Chosen music path. The empty string means no music, which selects the single-pass export and
     * the add-music panel.
     */
    public String mMusicpath = "";
    public AdapterImageSelection adapter_image_selection;
    /**
     * json_array holds the template's editable text entries, each with replace_key and
     * replaced_value. jsonobject holds the parsed command template read from the file whose name
     * contains python.
     */
    public JSONArray json_array;
    public JSONObject jsonobject;
    public ImageView img_playpause;
    public TextView txt_sms;
    public VideoData videodata;
    /**
     * True while the preview is meant to play; taps on the video surface flip it.
     */
    private boolean PlayPause = true;
    private List<MediaItem> video_paths;
    private SimpleExoPlayer exoplayer;
    private StyledPlayerView player_view;
    private InterstitialAd mInterstitialAd;
    /**
     * Collection that finished videos are inserted into on releases before R; set at the end of
     * onCreate.
     */
    public Uri mVideoCollection;
    LinearLayout ll_image_selection, ll_add_music_back, ll_add_music, ll_selected_music;
    RelativeLayout ll_music_selection;
    LinearLayout ll_edit_image, ll_edit_image_back;
    LinearLayout ll_music, ll_music_back;
    LinearLayout ll_text, ll_text_back;
    TextView txt_music_name;
    TextView txt_edit_image, txt_music, txt_text;
    ImageView img_music_remove;
    ImageView img_edit_image, img_music, img_text;
    public TextView tab_name;

    /**
     * Resets all three tabs to the unselected look (accent tint, label hidden, no background),
     * then highlights the given tab with the selected drawable, a visible label and a white icon
     * tint. img may be null, in which case only the background and label change.
     */
    public void selectTab(ImageView img, TextView txt, LinearLayout ll_background) {
        ll_edit_image_back.setBackground(getResources().getDrawable(R.drawable.home_selected_drawable));
        img_edit_image.setColorFilter(getResources().getColor(R.color.colorAccent1));
        img_music.setColorFilter(getResources().getColor(R.color.colorAccent1));
        img_text.setColorFilter(getResources().getColor(R.color.colorAccent1));
        txt_edit_image.setVisibility(View.GONE);
        txt_music.setVisibility(View.GONE);
        txt_text.setVisibility(View.GONE);
        ll_edit_image_back.setBackground(null);
        ll_music_back.setBackground(null);
        ll_text_back.setBackground(null);
        ll_background.setBackground(getResources().getDrawable(R.drawable.home_selected_drawable));
        txt.setVisibility(View.VISIBLE);
        if (img != null) {
            img.setColorFilter(getResources().getColor(R.color.whites));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_activity_template_video_maker);
        // Keeps the display awake while the preview plays and while an export runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // All setup runs in one try block; a null pointer or other runtime exception only prints a
        // stack trace, and any view wiring after the failing step is skipped.
        try {
            if (getIntent().getExtras() != null) {
                // videodata supplies the template directory and timing values; the adapter below
                // and the background scan both read it.
                videodata = (VideoData) getIntent().getSerializableExtra("videodata");
            }
            this.img_playpause = findViewById(R.id.img_playpause);
            this.player_view = findViewById(R.id.player_view);
            player_view.setControllerVisibilityListener(this);
            // The built-in controller is off; play and pause come from taps on the video surface,
            // wired in PlayVideo.
            player_view.setUseController(false);
            player_view.requestFocus();

            rv_image_selection = findViewById(R.id.rv_image_selection);
            rv_image_selection.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));
            // The adapter gets the template folder and this activity as its selection callback, so
            // taps on a thumbnail come back to OnImageSelectionClick.
            adapter_image_selection = new AdapterImageSelection(this, videodata.getDirPath(), this);
            rv_image_selection.setAdapter(adapter_image_selection);

            ll_image_selection = findViewById(R.id.ll_image_selection);
            ll_music_selection = findViewById(R.id.ll_music_selection);
            ll_add_music = findViewById(R.id.ll_add_music);
            ll_add_music_back = findViewById(R.id.ll_add_music_back);
            ll_selected_music = findViewById(R.id.ll_selected_music);
            txt_music_name = findViewById(R.id.txt_music_name);
            img_music_remove = findViewById(R.id.img_music_remove);

            ll_edit_image_back = findViewById(R.id.ll_edit_image_back);
            ll_music_back = findViewById(R.id.ll_music_back);
            ImageView img_add_music = findViewById(R.id.img_add_music);
            img_add_music.setColorFilter(getResources().getColor(R.color.whites));

            ll_text_back = findViewById(R.id.ll_text_back);
            img_edit_image = findViewById(R.id.img_edit_image);
            img_music = findViewById(R.id.img_music);
            img_text = findViewById(R.id.img_text);
            txt_edit_image = findViewById(R.id.txt_edit_image);
            txt_music = findViewById(R.id.txt_music);
            txt_text = findViewById(R.id.txt_text);
            // The screen opens on the image tab with the image strip showing.
            selectTab(img_edit_image, txt_edit_image, ll_edit_image_back);
            ll_image_selection.setVisibility(View.VISIBLE);

            ll_edit_image = findViewById(R.id.ll_edit_image);
            ll_edit_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(img_edit_image, txt_edit_image, ll_edit_image_back);
                    ll_image_selection.setVisibility(View.VISIBLE);
                    ll_music_selection.setVisibility(View.GONE);
                }
            });

            ll_music = findViewById(R.id.ll_music);
            ll_music.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(img_music, txt_music, ll_music_back);
                    ll_image_selection.setVisibility(View.GONE);
                    ll_music_selection.setVisibility(View.VISIBLE);
                    // Which music panel shows depends only on whether mMusicpath holds a track.
                    if (mMusicpath.equals("")) {
                        ll_add_music.setVisibility(View.VISIBLE);
                        ll_selected_music.setVisibility(View.GONE);
                    } else {
                        ll_add_music.setVisibility(View.GONE);
                        ll_selected_music.setVisibility(View.VISIBLE);
                    }
                }
            });

            ll_text = findViewById(R.id.ll_text);
            ll_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(img_text, txt_text, ll_text_back);
                    ll_image_selection.setVisibility(View.GONE);
                    ll_music_selection.setVisibility(View.GONE);

                    // The current text entries are sent as JSON. The edited array comes back under
                    // TextValues in onActivityResult and replaces json_array, which
                    // fillTemplateArgs reads at export.
                    Intent intent = new Intent(VideoMakerActivity.this, TextPickerActivity.class);
                    intent.putExtra("TextJSON", json_array.toString());
                    startActivityForResult(intent, RESULT_ADD_TEXT);
                }
            });

            // Scans the template folder off the main thread. jsonobject, video_path and the image
            // lists are filled only when it finishes, and both export paths read them.
            new LoadJsonData().execute();

            // Progress dialog with a transparent window that back presses and outside touches do
            // not close. circleView shows the percentage and txt_sms the step text.
            dialog = new Dialog(this);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View inflate_view = getLayoutInflater().inflate(R.layout.dialog_template_creating_video, null);
            dialog.setContentView(inflate_view);
            dialog.setCancelable(false);
            circleView = inflate_view.findViewById(R.id.txt_downloding);
            txt_sms = inflate_view.findViewById(R.id.txt_sms);

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });

            TextView btn_cancel = inflate_view.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With music either the render or the music step may be running, so both ids
                    // are checked. Each run's own callback then handles file cleanup in its cancel
                    // branch. Without music only the single-pass id applies.
                    if (!mMusicpath.equals("")) {
                        if (createVideoWithReplaceMusicId > 0) {
                            FFmpeg.cancel(createVideoWithReplaceMusicId);
                        }
                        if (replaceMusicId > 0) {
                            FFmpeg.cancel(replaceMusicId);
                        }
                        dialog.cancel();
                    } else {
                        FFmpeg.cancel(createVideoWithoutReplaceMusicId);
                        dialog.cancel();
                    }
                }
            });

            FrameLayout btn_export = findViewById(R.id.btn_export);
            btn_export.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Music selected: render to a timestamped temp file first; the music step
                    // picks the final name when it starts.
                    if (!mMusicpath.equals("")) {
                        txt_sms.setText("Creating Video 1/2 Step");
                        // Names are Video_ plus six time digits, an underscore and six day, month
                        // and two-digit year digits, so two exports in the same second would get
                        // the same name.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmmss_ddMMyy", Locale.ENGLISH);
                        File tempVideo = new File(MyApplication.video_temp_path, "Video_" + simpleDateFormat.format(new Date()) + ".mp4");
                        CreateVideoWithReplaceMusic(tempVideo.getAbsolutePath());
                    } else {
                        // No music: render straight into a fixed subfolder of the public Movies
                        // directory, created on first use.
                        File videoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Marriage Status Maker");
                        if (!videoDir.exists()) {
                            videoDir.mkdirs();
                        }
                        txt_sms.setText("Creating, please don't quit...");
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmmss_ddMMyy", Locale.ENGLISH);
                        File mFilepath = new File(videoDir, "Video_" + simpleDateFormat.format(new Date()) + ".mp4");
                        CreateVideoWithoutReplaceMusic(mFilepath.getAbsolutePath());
                    }
                }
            });

            FrameLayout top_bar_back_button = findViewById(R.id.top_bar_back_button);
            top_bar_back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            ll_add_music_back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // MusicActivity is opened only from onAdClosed. The helper dialog from
                    // GeneralValues shows while the ad loads and is dismissed in each other
                    // callback.
                    InterstitialUtils.InterstitialKey().Installation(VideoMakerActivity.this, new InterstitialUtils.AdsCallback() {
                        @Override
                        public void onAdFailed() {
                            GeneralValues.DismissDialog();
                        }

                        @Override
                        public void onAdLoaded() {
                            GeneralValues.ShowDialog(VideoMakerActivity.this);
                        }

                        @Override
                        public void onAdShow() {
                            GeneralValues.DismissDialog();
                        }

                        @Override
                        public void onAdClosed() {
                            GeneralValues.DismissDialog();
                            Intent intent = new Intent(VideoMakerActivity.this, MusicActivity.class);
                            startActivityForResult(intent, RESULT_PICK_MUSIC);
                        }
                    }, true, false);
                }
            });

            // Clearing mMusicpath switches both the panels and the next export back to the
            // no-music path.
            img_music_remove.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ll_selected_music.setVisibility(View.GONE);
                    ll_add_music.setVisibility(View.VISIBLE);
                    mMusicpath = "";
                    if (mMusicpath.equals("")) {
                        ll_add_music.setVisibility(View.VISIBLE);
                        ll_selected_music.setVisibility(View.GONE);
                    } else {
                        ll_add_music.setVisibility(View.GONE);
                        ll_selected_music.setVisibility(View.VISIBLE);
                    }
                }
            });

            // A black image asset is copied once into the watermark folder. Both render commands
            // add it as an extra -i input after the template's own inputs.
            File blackImage = new File(new File(Util.WatermarkPath()), "black_image.webp");
            if (!blackImage.exists()) {
                Bitmap bitmap = Util.AssetsToBitmap(this, "black_image.webp");
                Util.BitmapToFile(blackImage, bitmap);
            }
            // Q and later address the external volume by name; older releases use the fixed
            // external content URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mVideoCollection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
            } else {
                mVideoCollection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnImageSelectionClick(final int position) {
        InterstitialUtils.InterstitialKey().Installation(VideoMakerActivity.this, new InterstitialUtils.AdsCallback() {
            @Override
            public void onAdFailed() {
                GeneralValues.DismissDialog();
            }

            @Override
            public void onAdLoaded() {
                GeneralValues.ShowDialog(VideoMakerActivity.this);
            }

            @Override
            public void onAdShow() {
                GeneralValues.DismissDialog();
            }

            @Override
            public void onAdClosed() {
                GeneralValues.DismissDialog();
                Intent intent = new Intent(VideoMakerActivity.this, VideoSelectImageActivity.class);
                intent.putExtra("videodata", videodata);
                intent.putStringArrayListExtra("img_list", second_image_list);
                intent.putExtra("position", position);
                startActivityForResult(intent, RESULT_PICK_IMAGE);
            }
        }, true, false);
    }

    /**
     * Assembles the full FFmpeg argument list from jsonobject in a fixed order. It takes e, then
     * for each image its prefix, the image path and its postfix, then for each static input its
     * prefix, folder plus name and postfix. The black image input, m, r, n, g, c, d and s follow,
     * then audio copy, the global header flag and the output path. FFmpeg numbers inputs by
     * position, so this order decides which input index each template filter string refers to.
     */
    public void CreateVideoWithoutReplaceMusic(String mSavefilepath) {

        JSONArray jsonArray;
        List<String> arrayList = new ArrayList<>();
        try {

            jsonArray = jsonobject.getJSONArray("e");
            // Each string passes through toFfmpegArgument so placeholder tokens become FFmpeg
            // option and filter names.
            if (jsonArray.length() != 0) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    String enc = jsonArray.getString(index);
                    arrayList.add(toFfmpegArgument(enc));
                }
            }

            JSONArray images = jsonobject.getJSONArray("images");
            // second_image_list.get(x) pairs the x-th template image with the x-th sorted image
            // file, so the list must hold at least as many entries as images.
            for (int x = 0; x < images.length(); x++) {
                JSONArray prefix = images.getJSONObject(x).getJSONArray("prefix");
                if (prefix.length() > 0) {
                    for (int y = 0; y < prefix.length(); y++) {
                        // Prefix and postfix strings are added as given, with no placeholder
                        // replacement.
                        arrayList.add(prefix.getString(y));
                    }
                }
                arrayList.add(second_image_list.get(x));
                JSONArray postfix = images.getJSONObject(x).getJSONArray("postfix");
                if (postfix.length() > 0) {
                    for (int z = 0; z < postfix.length(); z++) {
                        arrayList.add(postfix.getString(z));
                    }
                }
            }

            JSONArray staticInputs = jsonobject.getJSONArray("static_inputs");
            for (int j = 0; j < staticInputs.length(); j++) {
                JSONObject input = staticInputs.getJSONObject(j);
                JSONArray inputPrefix = input.getJSONArray("prefix");
                if (inputPrefix.length() > 0) {
                    for (int k = 0; k < inputPrefix.length(); k++) {
                        arrayList.add(inputPrefix.getString(k));
                    }
                }
                // Static inputs are files in the template folder, joined as folder, separator,
                // then the name from the JSON.
                arrayList.add(videodata.getDirPath() + File.separator + input.getString("name"));
                JSONArray inputPostfix = input.getJSONArray("postfix");
                if (inputPostfix.length() > 0) {
                    for (int k = 0; k < inputPostfix.length(); k++) {
                        arrayList.add(inputPostfix.getString(k));
                    }
                }
            }

            arrayList.add("-i");
            arrayList.add(Util.WatermarkPath() + "black_image.webp");

            jsonArray = jsonobject.getJSONArray("m");
            if (jsonArray.length() != 0) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    arrayList.add(toFfmpegArgument(jsonArray.getString(index)));
                }
            }

            jsonArray = jsonobject.getJSONArray("r");
            if (jsonArray.length() != 0) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    // Only the r array goes through fillTemplateArgs, which also inserts the
                    // user's text values and the folder path.
                    arrayList.add(fillTemplateArgs(jsonArray.getString(index)));
                }
            }

            jsonArray = jsonobject.getJSONArray("n");
            if (jsonArray.length() != 0) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    arrayList.add(toFfmpegArgument(jsonArray.getString(index)));
                }
            }

            jsonArray = jsonobject.getJSONArray("g");
            if (jsonArray.length() != 0) {
                for (int x = 0; x < jsonArray.length(); x++) {
                    String str = jsonArray.getString(x);
                    arrayList.add(toFfmpegArgument(str));
                }
            }

            jsonArray = jsonobject.getJSONArray("c");
            if (jsonArray.length() != 0) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    arrayList.add(toFfmpegArgument(jsonArray.getString(index)));
                }
            }

            jsonArray = jsonobject.getJSONArray("d");
            if (jsonArray.length() != 0) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    arrayList.add(toFfmpegArgument(jsonArray.getString(index)));
                }
            }

            jsonArray = jsonobject.getJSONArray("s");
            if (jsonArray.length() != 0) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    arrayList.add(toFfmpegArgument(jsonArray.getString(index)));
                }
            }
            // Audio is copied rather than re-encoded, and +global_header puts codec headers in the
            // container header.
            arrayList.add("-c:a");
            arrayList.add("copy");
            arrayList.add("-flags");
            arrayList.add("+global_header");
            arrayList.add(mSavefilepath);
            String[] strArr = arrayList.toArray(new String[arrayList.size()]);
            // The String[] overload starts the asynchronous run and control returns here at once.
            CreateVideoWithoutReplaceMusic(strArr, mSavefilepath);
        } catch (Exception e) {
        } catch (Throwable throwable) {
            return;
        }
        // Shown after the run starts, so the dialog stays up while FFmpeg works in the background.
        dialog.show();
    }

    /**
     * Registers a fresh statistics callback, starts FFmpeg and stores the id for the cancel
     * button. On success the output is registered with the media store, 100% is shown, and 1.5
     * seconds later the dialog closes and the share screen opens with the saved path after the
     * interstitial. On cancel or failure the partial output file is deleted.
     */
    public void CreateVideoWithoutReplaceMusic(String[] strArr, String finalMSavefilepath) {
        try {
            // The statistics callback is set through a static Config method, so it is registered
            // again before each run.
            Config.enableStatisticsCallback(new StatisticsCall());
            createVideoWithoutReplaceMusicId = FFmpeg.executeAsync(strArr, new ExecuteCallback() {
                public void apply(long id, int returnCode) {
                    if (returnCode == RETURN_CODE_SUCCESS) {
                        try {
                            // On R and later only a scan broadcast is sent for the file path.
                            // Earlier releases insert a row with path, size, MIME type and times,
                            // then broadcast the returned content uri.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(finalMSavefilepath))));
                            } else {
                                long size = new File(finalMSavefilepath).length();
                                ContentValues contentValues = new ContentValues();
                                contentValues.put(MediaStore.Video.VideoColumns.DATA, finalMSavefilepath);
                                contentValues.put(MediaStore.Video.VideoColumns.SIZE, size);
                                contentValues.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/*");
                                // DATE_MODIFIED and DATE_ADDED are in seconds, hence the division
                                // by 1000; DATE_TAKEN stays in milliseconds.
                                contentValues.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000L);
                                contentValues.put(MediaStore.Video.VideoColumns.DATE_ADDED, System.currentTimeMillis() / 1000L);
                                contentValues.put(MediaStore.Video.VideoColumns.DATE_TAKEN, System.currentTimeMillis());
                                Uri uri = getContentResolver().insert(mVideoCollection, contentValues);
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        circleView.setText("100%");
                        // The 1500 ms delay leaves 100% visible before the dialog closes.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                dialog.dismiss();
                                createVideoWithoutReplaceMusicId = 0;
                                InterstitialUtils.InterstitialKey().Installation(VideoMakerActivity.this, new InterstitialUtils.AdsCallback() {
                                    @Override
                                    public void onAdFailed() {
                                        GeneralValues.DismissDialog();
                                    }

                                    @Override
                                    public void onAdLoaded() {
                                        GeneralValues.ShowDialog(VideoMakerActivity.this);
                                    }

                                    @Override
                                    public void onAdShow() {
                                        GeneralValues.DismissDialog();
                                    }

                                    @Override
                                    public void onAdClosed() {
                                        GeneralValues.DismissDialog();
                                        Intent intent = new Intent(VideoMakerActivity.this, Template_Video_Share_Activity.class);
                                        intent.putExtra("save_video_path", finalMSavefilepath);
                                        startActivity(intent);
                                    }
                                }, true, false);

                            }
                        }, 1500);
                        return;
                    }
                    // Cancels come from the dialog button, which has already cancelled the dialog,
                    // so only the id and the partial file are cleared here.
                    if (returnCode == RETURN_CODE_CANCEL) {
                        createVideoWithoutReplaceMusicId = 0;
                        DeleteFile(new File(finalMSavefilepath));
                        Log.i("mobile-ffmpeg", "Async command execution cancelled by user.");
                        return;
                    }
                    // Any other return code is a failure: the dialog closes and the partial output
                    // is removed.
                    dialog.dismiss();
                    createVideoWithoutReplaceMusicId = 0;
                    DeleteFile(new File(finalMSavefilepath));
                    Log.i("mobile-ffmpeg", String.format("Async command execution failed with returnCode=%d.", returnCode));
                }
            });
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Builds the same argument list as the no-music export, in the same order, but writes it to
     * the temp path. The music is added later by ReplaceMusic, once this first run succeeds.
     */
    public void CreateVideoWithReplaceMusic(String mSavetemppath) {
        JSONArray jsonArray;
        List<String> arrayList = new ArrayList<>();
        try {

            jsonArray = jsonobject.getJSONArray("e");
            if (jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String str = jsonArray.getString(i);
                    arrayList.add(toFfmpegArgument(str));
                }
            }

            JSONArray images = jsonobject.getJSONArray("images");
            for (int i = 0; i < images.length(); i++) {
                JSONArray imagePrefix = images.getJSONObject(i).getJSONArray("prefix");
                if (imagePrefix.length() > 0) {
                    for (int y = 0; y < imagePrefix.length(); y++) {
                        String arg = imagePrefix.getString(y);
                        arrayList.add(arg);
                    }
                }
                // Same positional pairing of template image index to sorted image file as the
                // single-pass export.
                arrayList.add(second_image_list.get(i));
                JSONArray imagePostfix = images.getJSONObject(i).getJSONArray("postfix");
                if (imagePostfix.length() > 0) {
                    for (int y = 0; y < imagePostfix.length(); y++) {
                        String arg = imagePostfix.getString(y);
                        arrayList.add(arg);
                    }
                }
            }

            JSONArray staticInputs = jsonobject.getJSONArray("static_inputs");
            for (int i = 0; i < staticInputs.length(); i++) {
                JSONObject input = staticInputs.getJSONObject(i);
                JSONArray inputPrefix = input.getJSONArray("prefix");
                if (inputPrefix.length() > 0) {
                    for (int x = 0; x < inputPrefix.length(); x++) {
                        arrayList.add(inputPrefix.getString(x));
                    }
                }
                arrayList.add(videodata.getDirPath() + File.separator + input.getString("name"));
                JSONArray inputPostfix = input.getJSONArray("postfix");
                if (inputPostfix.length() > 0) {
                    for (int x = 0; x < inputPostfix.length(); x++) {
                        arrayList.add(inputPostfix.getString(x));
                    }
                }
            }

            arrayList.add("-i");
            arrayList.add(Util.WatermarkPath() + "black_image.webp");

            jsonArray = jsonobject.getJSONArray("m");
            if (jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String str = jsonArray.getString(i);
                    arrayList.add(toFfmpegArgument(str));
                }
            }

            jsonArray = jsonobject.getJSONArray("r");
            if (jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String str = jsonArray.getString(i);
                    arrayList.add(fillTemplateArgs(str));
                }
            }

            jsonArray = jsonobject.getJSONArray("n");
            if (jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String str = jsonArray.getString(i);
                    arrayList.add(toFfmpegArgument(str));
                }
            }

            jsonArray = jsonobject.getJSONArray("g");
            if (jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String str = jsonArray.getString(i);
                    arrayList.add(toFfmpegArgument(str));
                }
            }

            jsonArray = jsonobject.getJSONArray("c");
            if (jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String str = jsonArray.getString(i);
                    arrayList.add(toFfmpegArgument(str));
                }
            }

            jsonArray = jsonobject.getJSONArray("d");
            if (jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String str = jsonArray.getString(i);
                    arrayList.add(toFfmpegArgument(str));
                }
            }

            jsonArray = jsonobject.getJSONArray("s");
            if (jsonArray.length() != 0) {
                for (int index = 0; index < jsonArray.length(); index++) {
                    String str = jsonArray.getString(index);
                    arrayList.add(toFfmpegArgument(str));
                }
            }
            arrayList.add("-c:a");
            arrayList.add("copy");
            arrayList.add("-flags");
            arrayList.add("+global_header");
            // Output goes to the temp file rather than the Movies folder.
            arrayList.add(mSavetemppath);

            String[] strArr = arrayList.toArray(new String[arrayList.size()]);
            FFmpegExecuteCreateVideoWithReplaceMusic(strArr, mSavetemppath);
        } catch (Exception e) {
        } catch (Throwable throwable) {
            return;
        }
        dialog.show();
    }


    /**
     * Runs step one. On success it creates the Movies subfolder if needed, picks a fresh
     * timestamped final name and chains into ReplaceMusic with the temp file and mMusicpath. On
     * cancel or failure the dialog closes, the temp file is deleted and no second run starts.
     */
    public void FFmpegExecuteCreateVideoWithReplaceMusic(String[] strArr, String finalMSavetemppath) {
        try {
            Config.enableStatisticsCallback(new StatisticsCall());
            createVideoWithReplaceMusicId = FFmpeg.executeAsync(strArr, new ExecuteCallback() {
                @Override
                public void apply(final long id, final int returnCode) {
                    if (returnCode == RETURN_CODE_SUCCESS) {
                        // Reset before step two starts, so from here on the cancel button only
                        // reaches replaceMusicId.
                        createVideoWithReplaceMusicId = 0;
                        File videoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Marriage Status Maker");
                        if (!videoDir.exists()) {
                            videoDir.mkdirs();
                        }
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmmss_ddMMyy", Locale.ENGLISH);
                        File mFilepath = new File(videoDir, "Video_" + simpleDateFormat.format(new Date()) + ".mp4");
                        // mMusicpath is read when step one completes, not when export was tapped.
                        ReplaceMusic(finalMSavetemppath, mMusicpath, mFilepath.getAbsolutePath());
                    } else if (returnCode == RETURN_CODE_CANCEL) {
                        Toast.makeText(VideoMakerActivity.this, "1", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        createVideoWithReplaceMusicId = 0;
                        DeleteFile(new File(finalMSavetemppath));
                        Log.i("mobile-ffmpeg", "Async command execution cancelled by user.");
                    } else {
                        Toast.makeText(VideoMakerActivity.this, "2", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        createVideoWithReplaceMusicId = 0;
                        DeleteFile(new File(finalMSavetemppath));
                        Log.i("mobile-ffmpeg", String.format("Async command execution failed with returnCode=%d.", returnCode));
                    }
                }
            });
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }


    /**
     * Builds the second-pass command. It takes video from the temp file and loops the music
     * without end, copies the video stream and encodes audio to AAC. With -shortest the output
     * stops when the video does.
     */
    private void ReplaceMusic(String temppath, String replacemusic, String mSavefilepath) {
        txt_sms.setText("Creating Video 2/2 Step");
        List<String> arrayList = new ArrayList<>();
        try {
            arrayList.add("-i");
            arrayList.add(temppath);
            // -stream_loop -1 applies to the -i that follows, so the music repeats indefinitely.
            // Without -shortest the run would continue for the looped audio.
            arrayList.add("-stream_loop");
            arrayList.add("-1");
            arrayList.add("-i");
            arrayList.add(replacemusic);
            arrayList.add("-c:v");
            arrayList.add("copy");
            arrayList.add("-c:a");
            arrayList.add("aac");
            // 0:v:0 takes the first video stream of the temp file and 1:a:0 the first audio stream
            // of the music, so any audio in the temp render is left out.
            arrayList.add("-map");
            arrayList.add("0:v:0");
            arrayList.add("-map");
            arrayList.add("1:a:0");
            arrayList.add("-shortest");
            arrayList.add("-preset");
            arrayList.add("ultrafast");
            arrayList.add(mSavefilepath);
            arrayList.add("-hide_banner");
        } catch (Exception e) {
        }
        String[] stringArr = arrayList.toArray(new String[0]);
        Log.i("JsonParser : command", Arrays.toString(stringArr));
        try {
            // The temp path is passed along so step two can delete it on success, cancel or
            // failure.
            FFmpegExecuteReplaceMusic(stringArr, mSavefilepath, temppath);
        } catch (Exception e) {
        }
    }

    /**
     * Runs step two. On success the temp file is deleted, the final file is registered with the
     * media store and the share screen follows, as in the single-pass export. On cancel or failure
     * both the partial final file and the temp file are removed.
     */
    public void FFmpegExecuteReplaceMusic(String[] strArr, String finalMSavefilepath, String finalMSavetemppath) {
        try {
            Config.enableStatisticsCallback(new StatisticsCall());
            replaceMusicId = FFmpeg.executeAsync(strArr, new ExecuteCallback() {
                @Override
                public void apply(final long id, final int returnCode) {
                    if (returnCode == RETURN_CODE_SUCCESS) {
                        // The temp render is no longer needed once the final file exists.
                        DeleteFile(new File(finalMSavetemppath));
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(finalMSavefilepath))));
                            } else {
                                long size = new File(finalMSavefilepath).length();
                                ContentValues contentValues = new ContentValues();
                                contentValues.put(MediaStore.Video.VideoColumns.DATA, finalMSavefilepath);
                                contentValues.put(MediaStore.Video.VideoColumns.SIZE, size);
                                contentValues.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/*");
                                contentValues.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000L);
                                contentValues.put(MediaStore.Video.VideoColumns.DATE_ADDED, System.currentTimeMillis() / 1000L);
                                contentValues.put(MediaStore.Video.VideoColumns.DATE_TAKEN, System.currentTimeMillis());
                                Uri uri = getContentResolver().insert(mVideoCollection, contentValues);
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        circleView.setText("100%");
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                dialog.dismiss();
                                replaceMusicId = 0;

                                InterstitialUtils.InterstitialKey().Installation(VideoMakerActivity.this, new InterstitialUtils.AdsCallback() {
                                    @Override
                                    public void onAdFailed() {
                                        GeneralValues.DismissDialog();
                                    }

                                    @Override
                                    public void onAdLoaded() {
                                        GeneralValues.ShowDialog(VideoMakerActivity.this);
                                    }

                                    @Override
                                    public void onAdShow() {
                                        GeneralValues.DismissDialog();
                                    }

                                    @Override
                                    public void onAdClosed() {
                                        GeneralValues.DismissDialog();
                                        Intent intent = new Intent(VideoMakerActivity.this, Template_Video_Share_Activity.class);
                                        intent.putExtra("save_video_path", finalMSavefilepath);
                                        startActivity(intent);
                                    }
                                }, true, false);
                            }
                        }, 1500);
                    } else if (returnCode == RETURN_CODE_CANCEL) {
                        // Both files are removed, since the final one may be partly written.
                        dialog.dismiss();
                        replaceMusicId = 0;
                        DeleteFile(new File(finalMSavefilepath));
                        DeleteFile(new File(finalMSavetemppath));
                        Log.i("mobile-ffmpeg", "Async command execution cancelled by user.");
                    } else {
                        dialog.dismiss();
                        replaceMusicId = 0;
                        DeleteFile(new File(finalMSavefilepath));
                        DeleteFile(new File(finalMSavetemppath));
                        Log.i("mobile-ffmpeg", String.format("Async command execution failed with returnCode=%d.", returnCode));
                    }
                }
            });
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Expands one argument from the r array. Fixed tokens are replaced first; then, for each text
     * entry in array order, its replace_key becomes its replaced_value and {folder_path} becomes
     * the folder path with a trailing separator. Finally {pythonf} becomes fade. Example: with one
     * entry whose replace_key is {t1} and replaced_value is Hello, the argument text={t1} becomes
     * text=Hello.
     */
    public final String fillTemplateArgs(String ffmpeg) {
        String cmd = ffmpeg
                .replace("{pythoncomplex}", "filter_complex")
                .replace("{pythonmerge}", "alphamerge")
                .replace("{pythono}", "overlay")
                .replace("{pythonz}", "zoom");


        if (json_array != null) {
            for (int index = 0; index < json_array.length(); index++) {
                // A malformed entry is skipped, and the remaining entries still apply.
                try {


                    JSONObject jSONObject = json_array.getJSONObject(index);
                    String replaceKey = jSONObject.getString("replace_key");

                    String replacedValue = jSONObject.getString("replaced_value");

                    // Entries apply in order, so a value that contains a later entry's key is
                    // replaced again by that later entry.
                    cmd = cmd.replace(replaceKey, replacedValue)
                            .replace("{folder_path}", videodata.getDirPath() + File.separator);

                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                }
            }
        }

        // This runs after the text values, so {pythonf} typed inside a value also turns into fade.
        cmd = cmd.replace("{pythonf}", "fade");
        return cmd;
    }

    /**
     * Replaces each listed token with its FFmpeg name in one chain; tokens match with their
     * braces, so {system} never matches inside {systembeta}. Some tokens map to options with a
     * leading dash ({system} to -filter_complex, {dashcode} to -map) and others to bare names, so
     * the template supplies the dash where bare forms are used. Unlike fillTemplateArgs, it
     * inserts no text values or folder path.
     */
    public String toFfmpegArgument(String arg) {
        return arg.replace("{pythoncomplex}", "filter_complex")
                .replace("{pythonmerge}", "alphamerge")
                .replace("{pythono}", "overlay")
                .replace("{pythonz}", "zoom")
                .replace("{pythonf}", "fade")
                .replace("{system}", "-filter_complex")
                .replace("{systembeta}", "alphamerge")
                .replace("{sarlog}", "setsar")
                .replace("{alphaversion}", "zoompan")
                .replace("{scancode}", "fade")
                .replace("{syscon}", "concat")
                .replace("{logdash}", "overlay")
                .replace("{dashcode}", "-map");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            // The picker's list replaces the current one entirely; the adapter is refreshed only
            // when the new list is non-empty.
            second_image_list = data.getStringArrayListExtra("arrays");
            if (second_image_list.size() > 0) {
                adapter_image_selection.image_list = second_image_list;
                adapter_image_selection.notifyDataSetChanged();
            }
        } else if (requestCode == RESULT_PICK_MUSIC && resultCode == RESULT_OK && data != null) {
            // The label shows the last path segment, and the panel shown follows whether the
            // returned path is empty.
            mMusicpath = data.getStringExtra("setmusic");
            File file = new File(mMusicpath);
            txt_music_name.setText(file.getName());
            if (mMusicpath.equals("")) {
                ll_add_music.setVisibility(View.VISIBLE);
                ll_selected_music.setVisibility(View.GONE);
            } else {
                ll_add_music.setVisibility(View.GONE);
                ll_selected_music.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == RESULT_ADD_TEXT && resultCode == RESULT_OK && data != null) {
            try {
                // Edited entries replace json_array as a whole; on a parse error the previous
                // array stays.
                json_array = new JSONArray(data.getStringExtra("TextValues"));
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
        }
    }

    /**
     * Creates the player when none exists, loading media items built from video_path. With no
     * items it returns without a player, so a later call from the scan's onPostExecute or the next
     * onResume can try again. Every call that gets past that check resets the items, loops them
     * all and prepares again, so calling it with a live player restarts preparation.
     */
    public void PlayVideo() {
        if (this.exoplayer == null) {
            this.video_paths = Util.VideoPathToArrayList(video_path);
            if (video_paths.isEmpty()) {
                return;
            }
            this.exoplayer = new SimpleExoPlayer.Builder(this).build();
            this.exoplayer.addListener(new Player.Listener() {
                public void onPlayerError(ExoPlaybackException error) {
                    // On a player error judged retryable, PlayVideo is called again to rebuild
                    // playback.
                    if (isRetryableSourceError(error)) {
                        PlayVideo();
                    }
                }

                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    switch (playbackState) {
                        case Player.STATE_ENDED:
                            break;
                        case Player.STATE_BUFFERING:
                            break;
                        case Player.STATE_IDLE:
                            break;
                        case Player.STATE_READY:
                            // Ready state hides the pause icon that a tap may have shown.
                            img_playpause.setVisibility(View.INVISIBLE);
                    }
                }
            });
            this.exoplayer.setAudioAttributes(AudioAttributes.DEFAULT, true);
            this.exoplayer.setPlayWhenReady(true);
            player_view.setPlayer(this.exoplayer);
            if (player_view.getVideoSurfaceView() != null) {
                // Taps on the video surface toggle playWhenReady and the pause icon, with
                // PlayPause tracking the current state.
                player_view.getVideoSurfaceView().setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (exoplayer == null) {
                            return;
                        }
                        if (PlayPause) {
                            img_playpause.setVisibility(View.VISIBLE);
                            exoplayer.setPlayWhenReady(false);
                            PlayPause = false;
                        } else {
                            PlayPause = true;
                            exoplayer.setPlayWhenReady(true);
                            img_playpause.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }
        this.exoplayer.setMediaItems(video_paths, false);
        this.exoplayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        this.exoplayer.prepare();
    }

    public static boolean isRetryableSourceError(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        for (Throwable cause = e.getSourceException(); cause != null; cause = cause.getCause()) {
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        // Rebuilds the player that onPause released.
        super.onResume();
        this.PlayVideo();
        if (this.player_view != null) {
            this.player_view.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the player as onPause does, for the case where it still exists here.
        if (this.player_view != null) {
            this.player_view.onPause();
        }
        if (this.exoplayer != null) {
            this.exoplayer.release();
            this.exoplayer = null;
            // Emptied so the next PlayVideo rebuilds the list from video_path.
            video_paths = Collections.emptyList();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The player is released rather than paused, so each pause and resume builds a new player
        // and playback starts again from prepare.
        super.onPause();
        if (this.player_view != null) {
            this.player_view.onPause();
        }
        if (this.exoplayer != null) {
            this.exoplayer.release();
            this.exoplayer = null;
            video_paths = Collections.emptyList();
        }
    }

    @Override
    public void onVisibilityChange(int visibility) {
    }

    /**
     * Scans the template folder in the background, then on the main thread starts the preview,
     * fills the image strip and prepares the text entries.
     */
    public class LoadJsonData extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void[] voids) {
            // Runs on a background thread and writes activity fields that onPostExecute reads on
            // the main thread.
            video_second = videodata.getVideoSecond();

            file = new File(videodata.getDirPath() + File.separator);
            // A missing folder leaves the lists and paths empty; onPostExecute still runs.
            if (!file.exists()) {
                return null;
            }

            // Files are sorted into three kinds by name: output.mp4 is the preview clip, names
            // with img_ are images, and names with python hold the JSON command template.
            for (File file : file.listFiles()) {
                if (file.getName().equals("output.mp4")) {
                    video_path = file.getAbsolutePath();
                } else if (file.getName().contains("img_")) {
                    first_image_list.add(file.getAbsolutePath());
                    crop_image_list.add("");
                } else if (file.getName().contains("python")) {
                    try {
                        // If more than one name contains python, the last one listed overwrites
                        // jsonobject.
                        jsonobject = new JSONObject(Util.JsonFileToString(file.getAbsolutePath()));
                    } catch (Throwable e) {
                        Log.getStackTraceString(e);
                    }
                }
            }

            // listFiles order is not fixed, so images are collected again by number: for each x
            // the name must contain img_, x and a dot. The dot keeps img_1.jpg from matching when
            // x is 10. With files img_0, img_1 and img_2, x runs from 0 to 3 and adds them in that
            // order.
            for (int x = 0; x <= first_image_list.size(); x++) {
                for (File file : file.listFiles()) {
                    if (file.getName().contains("img_" + x + ".")) {
                        second_image_list.add(file.getAbsolutePath());
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            // Back on the main thread, where the player and views can be touched.
            PlayVideo();
            if (player_view != null) {
                player_view.onResume();
            }

            if (second_image_list.size() > 0) {
                adapter_image_selection.image_list = second_image_list;
                adapter_image_selection.notifyDataSetChanged();
            }

            try {
                // The template's texts array becomes the editable entries. Without it json_array
                // stays null and the text tab is not made visible here.
                json_array = jsonobject.getJSONArray("texts");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (json_array != null) {
                ll_text.setVisibility(View.VISIBLE);
                for (int index = 0; index < json_array.length(); index++) {
                    try {
                        // Each entry starts with an empty replaced_value and zeroed date and time
                        // fields before the text picker edits it.
                        json_array.getJSONObject(index).put("replaced_value", "");
                        json_array.getJSONObject(index).put("date", 0);
                        json_array.getJSONObject(index).put("month", 0);
                        json_array.getJSONObject(index).put("year", 0);
                        json_array.getJSONObject(index).put("hour", 0);
                        json_array.getJSONObject(index).put("minutes", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Deletes a file or a directory tree depth first. It returns false as soon as any child fails
     * to delete, otherwise the result of deleting the path itself, which is false when the path
     * does not exist.
     */
    public static boolean DeleteFile(File file) {
        boolean deletedAll = true;
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    deletedAll = DeleteFile(new File(file, children[i]));
                    if (!deletedAll) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }


    /**
     * Receives progress from mobile-ffmpeg and posts it to the main looper, since the dialog's
     * text view must be updated on the main thread.
     */
    class StatisticsCall implements StatisticsCallback {
        @Override
        public void apply(Statistics statistics) {
            new Handler(Looper.getMainLooper()).post(new StatisticsRunnable(statistics));
        }

        /**
         * Carries one statistics snapshot to the main thread.
         */
        class StatisticsRunnable implements Runnable {
            final Statistics statistics;

            StatisticsRunnable(Statistics statistics) {
                this.statistics = statistics;
            }

            public void run() {
                // Statistics time is in milliseconds and is divided by duration times 1000, so
                // duration is taken in seconds. At 6000 ms of a 20 second video the text reads 30
                // %, and the result is capped at 100. Times of 5 ms or less and percentages of 0.1
                // or less are not shown, and the cast truncates, so 33.9 shows as 33 %.
                if (this.statistics.getTime() > 5) {
                    float percent = Math.min((this.statistics.getTime() / (videodata.duration * 1000.0F)) * 100.0F, 100.0F);
                    if (percent > 0.1) {
                        circleView.setText((int) percent + " %");
                    }
                }
            }
        }

    }

}
