/*
 * Shows the device's MP3 audio in two switchable tabs, local songs and songs extracted from
 * videos, and opens a MusicCutterDialog for a tapped row. Both lists come from MediaStore queries
 * that keep only non-empty .mp3 files with a positive duration. The extracted tab also lets the
 * user pick a video, whose audio FFmpeg writes asynchronously into MyApplication.extractmusic.
 * While FFmpeg runs, its log lines become a percent on a non-cancelable dialog, measured against
 * video_duration. On success ProgressRunnable re-queries the store and rebuilds the extracted
 * list, so onActivityResult must set video_duration, video_path and output_file_path before
 * processcommand starts.
 */
package com.valrelin.marriagevideomaker.music;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.valrelin.marriagevideomaker.AppOpenManager;
import com.valrelin.marriagevideomaker.GeneralValues;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements OnClickListener itself so the two tab headers share one handler, onClick, which
 * switches by view id.
 */
public class MusicActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Full, unfiltered list of local songs filled once in onCreate; the search box always filters
     * from this list, so deleting characters brings rows back.
     */
    public ArrayList<MyAudioVideo> local_music_list;
    /**
     * One reference shared by both adapters and onPause, so a new tap on either tab replaces the
     * dialog held here and onPause stops whichever one is current.
     */
    public MusicCutterDialog music_cutter_dialog;

    public AdapterLocalMusic adapter_local_music;

    /**
     * Audio collection URI chosen in onCreate; ProgressRunnable queries it again, so the runnable
     * must not run before onCreate has set it.
     */
    public Uri mAudioCollection;

    TextView local_label_storage_song, extracted_label_storage_song;
    EditText local_edit_search;
    RecyclerView local_rAll_storage_song;

    ImageView img_local, img_extracted;

    public ArrayList<MyAudioVideo> extracted_music_list;
    public AdapterExtractedMusic adapter_extracted_music;

    RecyclerView extracted_rAll_storage_song;
    TextView txt_local, txt_extracted;
    RelativeLayout rl_local, rl_extracted;
    TextView circleView;

    /**
     * Length of the picked video in milliseconds, 0 when the retriever reports none; it is the
     * denominator of the progress percent.
     */
    private long video_duration = 0;
    /**
     * Execution id returned by FFmpeg.executeAsync, passed to FFmpeg.cancel by the dialog's Cancel
     * button.
     */
    long ffmpeg_id = 0;

    /**
     * Progress dialog built once in onCreate and shown again for each extraction.
     */
    public Dialog dialog;

    /**
     * A Handler made without an explicit looper binds to the looper of the thread creating the
     * activity, the main thread, so runnable changes views there.
     */
    public Handler handler = new Handler();
    public Runnable runnable = new ProgressRunnable();
    String video_path;
    /**
     * Absolute path of the MP3 being written; set in onActivityResult and read by the success
     * callback to hand the file to the media scanner.
     */
    String output_file_path;

    /**
     * Builds both tabs, the search filter, the extraction button and the progress dialog in one
     * pass; both song lists are read synchronously from MediaStore here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.music_local_extracted_activity);

        // From Android Q the external volume is named through getContentUri; older releases use
        // the fixed EXTERNAL_CONTENT_URI constant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mAudioCollection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            mAudioCollection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }

        findViewById(R.id.top_bar_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.ll_local).setOnClickListener(this);
        findViewById(R.id.ll_extracted).setOnClickListener(this);
        img_local = findViewById(R.id.img_local);
        img_extracted = findViewById(R.id.img_extracted);
        txt_local = findViewById(R.id.txt_local);
        txt_extracted = findViewById(R.id.txt_extracted);
        rl_local = findViewById(R.id.rl_local);
        rl_extracted = findViewById(R.id.rl_extracted);
        // The local tab is shown first; onClick swaps these two containers.
        rl_local.setVisibility(View.VISIBLE);
        rl_extracted.setVisibility(View.GONE);


        local_music_list = new ArrayList<>();
        local_edit_search = findViewById(R.id.local_edit_search);
        local_rAll_storage_song = findViewById(R.id.local_rAll_storage_song);
        local_rAll_storage_song.setLayoutManager(new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false));

        local_label_storage_song = findViewById(R.id.local_label_storage_song);

        // DATA gives the file path that the filters below test; newest files come first through
        // the DATE_MODIFIED DESC order.
        String[] tempProjection = new String[]{
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.SIZE,
                MediaStore.Audio.AudioColumns.DATE_MODIFIED};


        final Cursor cursor_new_sd = getContentResolver().query(mAudioCollection,
                tempProjection,
                null, null, MediaStore.Audio.AudioColumns.DATE_MODIFIED + " DESC");


        // Keeps a row only if the file has bytes (File.length is 0 for a missing file), the path
        // ends in lowercase .mp3, the path holds no extract_ in any letter case, and MediaStore
        // reports a duration above 0; for example /x/Song.MP3 is dropped by the case-sensitive
        // suffix test.
        while (cursor_new_sd.moveToNext()) {
            String path = cursor_new_sd.getString(cursor_new_sd.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
            if (new File(path).length() > 0) {
                if (new File(path).getPath().endsWith(".mp3")) {
                    if (cursor_new_sd.getString(cursor_new_sd.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA)).toLowerCase().indexOf("extract_".toLowerCase()) <= -1) {
                        MyAudioVideo listData = new MyAudioVideo();
                        listData.music_path = path;
                        listData.display_name = cursor_new_sd.getString(cursor_new_sd.getColumnIndexOrThrow(
                                MediaStore.Audio.AudioColumns.DISPLAY_NAME));
                        listData.duration = cursor_new_sd.getLong(cursor_new_sd.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION));
                        cursor_new_sd.getString(cursor_new_sd.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE));
                        cursor_new_sd.getString(cursor_new_sd.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATE_MODIFIED));
                        if (cursor_new_sd.getLong(cursor_new_sd.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION)) > 0) {
                            local_music_list.add(listData);
                        }
                    }
                }
            }
        }
        cursor_new_sd.close();

        // The empty label appears only when no row passed the filters.
        if (local_music_list.size() == 0) {
            local_label_storage_song.setVisibility(View.VISIBLE);
        } else {
            local_label_storage_song.setVisibility(View.GONE);
        }
        adapter_local_music = new AdapterLocalMusic(this, local_music_list);
        local_rAll_storage_song.setAdapter(adapter_local_music);

        local_edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Both the query and each name are lowercased and trimmed, so an empty query
                // matches every row and restores the full list.
                String text = String.valueOf(charSequence).toLowerCase().trim();

                ArrayList<MyAudioVideo> filt = new ArrayList<>();
                for (MyAudioVideo d : local_music_list) {
                    if (d.display_name.toLowerCase().trim().contains(text)) {
                        filt.add(d);
                    }
                }
                // Each branch gives the adapter a fresh list, leaving local_music_list untouched;
                // the else branch empties the list and also shows a toast when nothing matches.
                if (filt.size() > 0) {
                    adapter_local_music.musicList = new ArrayList<>();
                    adapter_local_music.musicList.addAll(filt);
                    adapter_local_music.notifyDataSetChanged();
                } else {
                    adapter_local_music.musicList = new ArrayList<>();
                    adapter_local_music.musicList.addAll(filt);
                    adapter_local_music.notifyDataSetChanged();
                    Toast.makeText(MusicActivity.this, "No data found !!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        extracted_music_list = new ArrayList<>();
        extracted_rAll_storage_song = findViewById(R.id.extracted_rAll_storage_song);
        extracted_rAll_storage_song.setLayoutManager(new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false));
        extracted_label_storage_song = findViewById(R.id.extracted_label_storage_song);

        String[] tempProjection1 = new String[]{
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.SIZE,
                MediaStore.Audio.AudioColumns.DATE_MODIFIED};

        // Unlike the local query, the path filter runs in SQL here: only rows whose DATA starts
        // with MyApplication.extractmusic, the folder onActivityResult writes into.
        final Cursor cursor_new_sd1 = getContentResolver().query(mAudioCollection,
                tempProjection1, MediaStore.Audio.AudioColumns.DATA + " LIKE ?", new String[]{MyApplication.extractmusic + "%"}, MediaStore.Audio.AudioColumns.DATE_MODIFIED + " DESC");

        // Same keep rules as the local loop except the extract_ test, which is not applied to this
        // list.
        while (cursor_new_sd1.moveToNext()) {
            String path = cursor_new_sd1.getString(cursor_new_sd1.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
            if (new File(path).length() > 0) {
                if (new File(path).getPath().endsWith(".mp3")) {
                    MyAudioVideo listData = new MyAudioVideo();
                    listData.music_path = path;
                    listData.display_name = cursor_new_sd1.getString(cursor_new_sd1.getColumnIndexOrThrow(
                            MediaStore.Audio.AudioColumns.DISPLAY_NAME));
                    listData.duration = cursor_new_sd1.getLong(cursor_new_sd1.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION));
                    cursor_new_sd1.getString(cursor_new_sd1.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE));
                    cursor_new_sd1.getString(cursor_new_sd1.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATE_MODIFIED));
                    if (cursor_new_sd1.getLong(cursor_new_sd1.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION)) > 0) {
                        extracted_music_list.add(listData);
                    }
                }
            }
        }
        cursor_new_sd1.close();

        if (extracted_music_list.size() == 0) {
            extracted_label_storage_song.setVisibility(View.VISIBLE);
        } else {
            extracted_label_storage_song.setVisibility(View.GONE);
        }
        adapter_extracted_music = new AdapterExtractedMusic(this, extracted_music_list);
        extracted_rAll_storage_song.setAdapter(adapter_extracted_music);


        LinearLayout btn_extracted = findViewById(R.id.btn_extracted);

        // Clears the two AppOpenManager fields, then opens the system picker on the video
        // collection; request code 101 is what onActivityResult matches.
        btn_extracted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppOpenManager.isShowingAd = false;
                AppOpenManager.appOpenAd = null;

                Uri collection;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                } else {
                    collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }

                Intent intent = new Intent(Intent.ACTION_PICK, collection);
                startActivityForResult(intent, 101);
            }
        });


        // Not cancelable, so the dialog closes only through Cancel or the FFmpeg completion
        // callback.
        dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = getLayoutInflater().inflate(R.layout.dialog_extract_audio, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);

        circleView = view.findViewById(R.id.txt_downloding);

        TextView btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling makes the callback report RETURN_CODE_CANCEL, which only logs, so
                // this dismiss is what closes the dialog in that case.
                FFmpeg.cancel(ffmpeg_id);
                dialog.dismiss();
            }
        });


        //------------------banner-ad--------------------------
        final FrameLayout mAdContainerView = findViewById(R.id.ll_banner_adview);
        // Posting runs the banner load once the container is attached to the window rather than
        // during onCreate.
        mAdContainerView.post(new Runnable() {
            public void run() {
                GeneralValues.loadBanner(MusicActivity.this, mAdContainerView);
            }
        });
    }

    /**
     * Rebuilds the extracted tab from MediaStore after a successful extraction, with the same
     * query and keep rules used in onCreate.
     */
    class ProgressRunnable implements Runnable {

        public ProgressRunnable() {
        }

        @Override
        public void run() {

            // Drops any other pending post of this runnable so one success leads to a single
            // rebuild.
            handler.removeCallbacks(runnable);
            extracted_music_list = new ArrayList<>();

            String[] tempProjection1 = new String[]{
                    MediaStore.Audio.AudioColumns.DATA,
                    MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                    MediaStore.Audio.AudioColumns.DURATION,
                    MediaStore.Audio.AudioColumns.SIZE,
                    MediaStore.Audio.AudioColumns.DATE_MODIFIED};

            final Cursor cursor_new_sd1 = getContentResolver().query(mAudioCollection,
                    tempProjection1, MediaStore.Audio.AudioColumns.DATA + " LIKE ?", new String[]{MyApplication.extractmusic + "%"}, MediaStore.Audio.AudioColumns.DATE_MODIFIED + " DESC");

            while (cursor_new_sd1.moveToNext()) {
                String path = cursor_new_sd1.getString(cursor_new_sd1.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
                if (new File(path).length() > 0) {
                    if (new File(path).getPath().endsWith(".mp3")) {
                        MyAudioVideo listData = new MyAudioVideo();
                        listData.music_path = path;
                        listData.display_name = cursor_new_sd1.getString(cursor_new_sd1.getColumnIndexOrThrow(
                                MediaStore.Audio.AudioColumns.DISPLAY_NAME));
                        listData.duration = cursor_new_sd1.getLong(cursor_new_sd1.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION));
                        cursor_new_sd1.getString(cursor_new_sd1.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE));
                        cursor_new_sd1.getString(cursor_new_sd1.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATE_MODIFIED));
                        if (cursor_new_sd1.getLong(cursor_new_sd1.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION)) > 0) {
                            extracted_music_list.add(listData);
                        }
                    }
                }
            }

            if (extracted_music_list.size() == 0) {
                extracted_label_storage_song.setVisibility(View.VISIBLE);
            } else {
                extracted_label_storage_song.setVisibility(View.GONE);
            }
            // A new adapter replaces the old one instead of updating it, so
            // adapter_extracted_music and the RecyclerView both point at the fresh list.
            adapter_extracted_music = new AdapterExtractedMusic(MusicActivity.this, extracted_music_list);
            extracted_rAll_storage_song.setAdapter(adapter_extracted_music);
        }
    }

    /**
     * Inflates with root supplying layout params but attachToRoot false, since RecyclerView
     * attaches item views itself.
     */
    public static View inflateItemView(ViewGroup parent, int layout, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attachToRoot);
    }

    public static StringBuilder newStringBuilder(String s) {
        return new StringBuilder().append(s);
    }

    /**
     * Adapter for local songs; its musicList is replaced by the search watcher, and its
     * formatDuration is also called from the progress code.
     */
    public class AdapterLocalMusic extends RecyclerView.Adapter<AdapterLocalMusic.MyViewHolder> {
        public Context ctx;

        public AdapterLocalMusic(Context ctx, ArrayList<MyAudioVideo> musicList) {
            this.musicList = musicList;
            this.ctx = ctx;
        }

        public ArrayList<MyAudioVideo> musicList;

        @Override
        public int getItemCount() {
            return musicList.size();
        }

        /**
         * Binds name and formatted duration; the click listener captures position at bind time,
         * which is why the lint check on the parameter is suppressed.
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            holder.audio_name_default_song.setText(musicList.get(position).display_name);
            try {
                holder.audio_duration_default_song.setText(formatDuration(musicList.get(position).duration));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            holder.mainlayout_default_song.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Three cases: with no dialog yet one is opened; a showing dialog whose player
                    // is playing is paused, released and closed, while a showing dialog whose
                    // player is not playing is left as it is; a dialog that exists but is hidden
                    // is replaced by a new one for this row.
                    if (music_cutter_dialog == null) {
                        // The cast holds because MusicActivity passes itself as ctx.
                        music_cutter_dialog = new MusicCutterDialog((Activity) ctx, musicList.get(position).display_name, musicList.get(position).music_path, musicList.get(position).duration);
                        music_cutter_dialog.show();
                    } else if (music_cutter_dialog.isShowing()) {
                        try {
                            if (music_cutter_dialog.mediaPlayer != null && music_cutter_dialog.mediaPlayer.isPlaying()) {
                                music_cutter_dialog.mediaPlayer.pause();
                                music_cutter_dialog.mediaPlayer.release();
                                music_cutter_dialog.dismiss();
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        music_cutter_dialog = new MusicCutterDialog((Activity) ctx, musicList.get(position).display_name, musicList.get(position).music_path, musicList.get(position).duration);
                        music_cutter_dialog.show();
                    }
                }
            });
        }

        @Override
        public MyViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
            return new MyViewHolder(inflateItemView(viewGroup, R.layout.music_item_music, viewGroup, false));
        }

        /**
         * Splits milliseconds into h:mm:ss, or mm:ss under an hour; 3725000 gives 3725 s, so 5 s,
         * 2 min, 1 h, and returns 1:02:05, while 185000 returns 03:05.
         */
        public String formatDuration(long millis) {
            // Zero, negative values and a full day (86400000 ms) or more all print as 00:00.
            if (millis <= 0 || millis >= 86400000) {
                return "00:00";
            }
            long totalSeconds = millis / 1000;
            int seconds = (int) (totalSeconds % 60);
            int minutes = (int) ((totalSeconds / 60) % 60);
            int hours = (int) (totalSeconds / 3600);
            // The default locale is used, so the digits follow the device's locale.
            Formatter formatter = new Formatter(new StringBuilder(), Locale.getDefault());
            return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
        }

        /**
         * Holds the row container that takes the click and the two text fields bound per row.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout mainlayout_default_song;
            public TextView audio_duration_default_song;
            public TextView audio_name_default_song;

            public MyViewHolder(View view) {
                super(view);
                mainlayout_default_song = view.findViewById(R.id.mainlayout_default_song);
                audio_name_default_song = view.findViewById(R.id.audio_name_default_song);
                audio_duration_default_song = view.findViewById(R.id.audio_duration_default_song);
            }
        }
    }

    /**
     * When the cutter dialog's player is playing, it is paused, released and nulled before the
     * dialog closes, so playback stops when the activity leaves the foreground; a paused player is
     * left alone.
     */
    @Override
    public void onPause() {
        try {
            if (music_cutter_dialog != null) {
                if (music_cutter_dialog.mediaPlayer != null && music_cutter_dialog.mediaPlayer.isPlaying()) {
                    music_cutter_dialog.mediaPlayer.pause();
                    music_cutter_dialog.mediaPlayer.release();
                    // Nulling the field stops later isPlaying checks from calling into the
                    // released player.
                    music_cutter_dialog.mediaPlayer = null;
                    music_cutter_dialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }


    /**
     * Same binding and click rules as AdapterLocalMusic but for extracted files, with dialogs
     * built on the activity directly instead of a cast context.
     */
    public class AdapterExtractedMusic extends RecyclerView.Adapter<AdapterExtractedMusic.MyViewHolder> {
        Context mContext;

        public AdapterExtractedMusic(Context context, ArrayList<MyAudioVideo> musicList) {
            this.musicList = musicList;
            this.mContext = context;
        }

        public ArrayList<MyAudioVideo> musicList;

        @Override
        public int getItemCount() {
            return musicList.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            holder.audio_name_default_song.setText(musicList.get(position).display_name);
            try {
                holder.audio_duration_default_song.setText(formatDuration(musicList.get(position).duration));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            holder.mainlayout_default_song.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (music_cutter_dialog == null) {
                        music_cutter_dialog = new MusicCutterDialog(MusicActivity.this, musicList.get(position).display_name, musicList.get(position).music_path, musicList.get(position).duration);
                        music_cutter_dialog.show();
                    } else if (music_cutter_dialog.isShowing()) {
                        try {
                            if (music_cutter_dialog.mediaPlayer != null && music_cutter_dialog.mediaPlayer.isPlaying()) {
                                music_cutter_dialog.mediaPlayer.pause();
                                music_cutter_dialog.mediaPlayer.release();
                                music_cutter_dialog.dismiss();
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        music_cutter_dialog = new MusicCutterDialog(MusicActivity.this, musicList.get(position).display_name, musicList.get(position).music_path, musicList.get(position).duration);
                        music_cutter_dialog.show();
                    }
                }
            });
        }

        @Override
        public MyViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
            return new MyViewHolder(inflateItemView(viewGroup, R.layout.music_item_music, viewGroup, false));
        }

        /**
         * Same conversion as AdapterLocalMusic.formatDuration: 185000 ms prints as 03:05 and
         * 3725000 ms as 1:02:05.
         */
        public String formatDuration(long millis) {
            if (millis <= 0 || millis >= 86400000) {
                return "00:00";
            }
            long totalSeconds = millis / 1000;
            int seconds = (int) (totalSeconds % 60);
            int minutes = (int) ((totalSeconds / 60) % 60);
            int hours = (int) (totalSeconds / 3600);
            Formatter formatter = new Formatter(new StringBuilder(), Locale.getDefault());
            return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout mainlayout_default_song;
            public TextView audio_duration_default_song;
            public TextView audio_name_default_song;

            public MyViewHolder(View view) {
                super(view);
                mainlayout_default_song = view.findViewById(R.id.mainlayout_default_song);
                audio_name_default_song = view.findViewById(R.id.audio_name_default_song);
                audio_duration_default_song = view.findViewById(R.id.audio_duration_default_song);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Handles the video picker: resolves the file path from the picked URI, reads its duration,
     * chooses a free output name and starts FFmpeg; any other request code, a cancelled pick or
     * missing data does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri selectedVideoUri = data.getData();
                    String[] filePathColumn = {MediaStore.Video.Media.DATA};
                    // Only the DATA column is asked for; FFmpeg needs this file path, while the
                    // retriever below reads through the URI.
                    Cursor cursor = getContentResolver().query(selectedVideoUri, filePathColumn, null, null, null);
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                        // The picked URI names one row, so the first row is the video.
                        cursor.moveToFirst();
                        video_path = cursor.getString(columnIndex);

                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(this, selectedVideoUri);
                        String time = retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        // METADATA_KEY_DURATION is a millisecond string; a null result maps to 0.
                        video_duration = time == null ? 0 : Long.parseLong(time);

                        // The dialog is shown before FFmpeg starts so its text can receive the
                        // first progress lines.
                        dialog.show();

                        File baseDirectory = new File(MyApplication.extractmusic);
                        if (!baseDirectory.exists()) {
                            baseDirectory.mkdirs();
                        }


                        // n counts name collisions: if extract_<date>.mp3 and extract_<date>_1.mp3
                        // exist, the loop raises n to 2 and the output becomes
                        // extract_<date>_2.mp3, so an earlier extraction on the same day is not
                        // overwritten.
                        int n = 0;

                        String currentDate = new SimpleDateFormat("dd_MM_yyyy",
                                Locale.getDefault()).format(Calendar.getInstance().getTime());

                        File copied_file = new File(baseDirectory, "extract_" + currentDate + ".mp3");

                        while (copied_file.exists()) {
                            n = n + 1;
                            copied_file = new File(baseDirectory, "extract_" + currentDate + "_" + n + ".mp3");
                        }

                        output_file_path = copied_file.getAbsolutePath();
                        processcommand(videotoaudio(video_path, output_file_path));
                    }
                }
            }
        }
    }

    /**
     * Builds FFmpeg arguments: -i reads the video, -map a keeps only its audio streams, -q:a 0
     * asks the audio encoder for its top VBR quality, and the .mp3 output name picks the MP3
     * format; a video with no audio stream makes -map a fail, which lands in the failure branch of
     * processcommand.
     */
    public String[] videotoaudio(String video_path, String audio_path) {
        return new String[]{"-i", video_path, "-q:a", "0", "-map", "a", audio_path};
    }

    /**
     * Registers a log callback for progress, then runs the command without blocking; the returned
     * id is kept so Cancel can stop this run.
     */
    private void processcommand(String[] audio_command) {
        Progress progress_log = new Progress(new int[]{0});
        // Config.enableLogCallback holds one callback for the library, so each extraction replaces
        // the previous Progress.
        Config.enableLogCallback(progress_log);

        ffmpeg_id = FFmpeg.executeAsync(audio_command, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                if (returnCode == RETURN_CODE_SUCCESS) {
                    // The list rebuild is delayed 500 ms, and the media scanner is asked to index
                    // the new file so it appears in MediaStore queries.
                    handler.postDelayed(runnable, 500);

                    MediaScannerConnection.scanFile(MusicActivity.this,
                            new String[]{output_file_path}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {

                                }
                            });

                    dialog.dismiss();
                } else if (returnCode == RETURN_CODE_CANCEL) {
                    Log.i(Config.TAG, "Async command execution cancelled by user.");
                } else {
                    Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Resets both tabs to colorAccent, then tints the chosen text and, if img is not null, its
     * icon with colorAccent1; onClick then overrides the inactive tab's text with colorgray.
     */
    public void highlightTab(ImageView img, TextView txt) {
        img_local.setColorFilter(getResources().getColor(R.color.colorAccent));
        img_extracted.setColorFilter(getResources().getColor(R.color.colorAccent));
        txt_local.setTextColor(getResources().getColor(R.color.colorAccent));
        txt_extracted.setTextColor(getResources().getColor(R.color.colorAccent));
        txt.setTextColor(getResources().getColor(R.color.colorAccent1));
        if (img != null) {
            img.setColorFilter(getResources().getColor(R.color.colorAccent1));
        }
    }

    /**
     * Switches tabs by view id: the chosen container becomes visible, the other goes GONE, and the
     * icons swap to their red or gray drawables.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_local:
                highlightTab(img_local, txt_local);
                img_local.setImageResource(R.drawable.ic_local_music_red);
                txt_local.setTextColor(getResources().getColor(R.color.colorAccent1));
                rl_local.setVisibility(View.VISIBLE);
                img_extracted.setImageResource(R.drawable.ic_extracted_music_gray);
                txt_extracted.setTextColor(getResources().getColor(R.color.colorgray));
                rl_extracted.setVisibility(View.GONE);
                break;
            case R.id.ll_extracted:
                highlightTab(img_extracted, txt_extracted);
                img_extracted.setImageResource(R.drawable.ic_extracted_music_red);
                txt_extracted.setTextColor(getResources().getColor(R.color.colorAccent1));
                rl_local.setVisibility(View.GONE);
                img_local.setImageResource(R.drawable.ic_local_music_gray);
                txt_local.setTextColor(getResources().getColor(R.color.colorgray));
                rl_extracted.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The top-bar back button also routes here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * LogCallback that turns each FFmpeg log line into a percent on the progress dialog.
     */
    class Progress implements LogCallback {

        int[] Counter;

        public Progress(int[] counters) {
            this.Counter = counters;
        }

        @Override
        public void apply(LogMessage message) {
            // The text is posted to the main looper so the TextView is changed on the main thread
            // whatever thread delivers the log line.
            new Handler(Looper.getMainLooper()).post(new ProgressTime(message.getText()));

        }

        /**
         * Parses one log line; lines missing either the time= or the bitrate marker are ignored.
         */
        class ProgressTime implements Runnable {
            final String TimeBitrate;

            ProgressTime(String Time_bitrate) {
                this.TimeBitrate = Time_bitrate;
            }

            @Override
            public void run() {
                // For a line like size=... time=00:00:30.00 bitrate=..., the text between the two
                // markers is 00:00:30.00.
                int indextime = TimeBitrate.indexOf("time=");
                int indexbit = TimeBitrate.indexOf(" bitrate");

                if (indextime != -1 && indexbit != -1) {
                    if (TimeBitrate.substring(indextime + 5, indexbit) != "") {
                        try {
                            // Prefixing the epoch date and parsing in UTC turns the HH:mm:ss time
                            // into milliseconds since the epoch, which is the elapsed time:
                            // 00:00:30.00 gives 30000.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                            java.util.Date date = sdf.parse("1970-01-01 " + TimeBitrate.substring(indextime + 5, indexbit));
                            int progress = (int) date.getTime();
                            // With video_duration 60000, 30000 * 100 / 60000 gives 50 and the text
                            // shows 50%; values above 100 are not shown, and a video_duration of 0
                            // throws ArithmeticException, which the catch swallows, so the text
                            // keeps its last value.
                            int percent = progress * 100 / (int) video_duration;
                            if (percent <= 100) {
                                circleView.setText(percent + "%");
                                int totalSecs = progress / 1000;
                                long hours = totalSecs / 3600;
                                long minutes = (totalSecs % 3600) / 60;
                                int seconds = totalSecs % 60;

                                String.format(getResources()
                                                .getString(R.string.durationformatprogress),
                                        hours, minutes, seconds);

                                adapter_local_music.formatDuration((int) video_duration);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

}
