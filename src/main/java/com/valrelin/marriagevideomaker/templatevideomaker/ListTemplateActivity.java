/*
 * Shows video templates read from the Firebase "Templates" node in a two-column grid. When one is
 * tapped, it makes sure the template's files are on the device before opening the editor.
 * loadTemplates reads the node once, drops hidden entries and hands the rest to showTemplates,
 * which sorts them and binds TemplateAdapter. A tap copies the template into themeVideoModel and
 * calls DownloadDone, which either finds an already extracted folder or downloads and unpacks the
 * zip while the progress dialog is shown. PassIntent then clears the temp folder and opens
 * VideoMakerActivity with a VideoData, so themeVideoModel and Video_dir_path must be set in that
 * order first.
 */
package com.valrelin.marriagevideomaker.templatevideomaker;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.hzy.libp7zip.P7ZipApi;
import com.valrelin.marriagevideomaker.GeneralValues;
import com.valrelin.marriagevideomaker.InterstitialUtils;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.templatevideomaker.model.VideoData;
import com.valrelin.marriagevideomaker.templatevideomaker.model.VideoDetails;
import com.valrelin.marriagevideomaker.templatevideomaker.videomaker.VideoMakerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class ListTemplateActivity extends AppCompatActivity implements View.OnClickListener {



    /**
     * Download progress dialog built in onCreate; DownloadDone shows it, and it is dismissed on
     * completion, error or cancel.
     */
    public Dialog dialog;
    public RecyclerView rvimage;
    public LinearLayout progressbar, no_internet_fragment;
    public TextView progress_txt;
    public RelativeLayout rl_tab_viewpager;
    /**
     * Template last tapped in the grid; DownloadDone and PassIntent both read it, so the click
     * handler must set it before either runs.
     */
    VideoDetails themeVideoModel;
    /**
     * Local folder of the current template, set by DownloadDone and read later by PassIntent.
     */
    String Video_dir_path;
    /**
     * Id returned by PRDownloader for the running download, kept so the cancel button can stop it.
     */
    int downloadId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_activity_list_template);

        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        rvimage = findViewById(R.id.rvimage);
        progressbar = findViewById(R.id.progressbar);
        no_internet_fragment = findViewById(R.id.no_internet_fragment);

        TextView taptoretry = findViewById(R.id.taptoretry);
        taptoretry.setOnClickListener(this);

        rl_tab_viewpager = findViewById(R.id.rl_tab_viewpager);

        // The Firebase read answers asynchronously, so its callbacks arrive after the dialog below
        // has been built.
        loadTemplates();

        dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view1 = this.getLayoutInflater().inflate(R.layout.dialog_download_themes, null);
        dialog.setContentView(view1);
        // Not cancelable, so the back key can't hide it while the download keeps running; before
        // completion or error, the cancel button is the only way out.
        dialog.setCancelable(false);
        progress_txt = view1.findViewById(R.id.progress_txt);
        TextView btn_cancel = view1.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PRDownloader.cancel(downloadId);
                dialog.dismiss();
            }
        });
    }

    /**
     * Toggles three views: progressbar while loading, rl_tab_viewpager for results, and
     * no_internet_fragment with its tap-to-retry link when offline or when the read fails.
     */
    public final void loadTemplates() {
        if (Util.isOnline(this)) {
            no_internet_fragment.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.VISIBLE);
            rl_tab_viewpager.setVisibility(View.INVISIBLE);
            // One-shot read: later changes in the database don't refresh the grid until
            // loadTemplates runs again.
            FirebaseDatabase.getInstance().getReference("Templates").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    no_internet_fragment.setVisibility(View.INVISIBLE);
                    progressbar.setVisibility(View.VISIBLE);
                    ArrayList<TemplateModel> template_list = new ArrayList<>();
                    for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                        TemplateModel template = postSnapshot.getValue(TemplateModel.class);
                        // Entries whose hide value is anything other than 0 are left out; a record
                        // without the field keeps the model's default 0 and is shown.
                        if(template.getHide() == 0) {
                            template_list.add(template);
                        }
                    }
                    // With no visible templates, only the spinner is hidden, leaving the grid
                    // hidden and no message on screen.
                    if (template_list.size() >= 1) {
                        showTemplates(template_list);
                    } else {
                        progressbar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    progressbar.setVisibility(View.INVISIBLE);
                    no_internet_fragment.setVisibility(View.VISIBLE);
                }
            });
        } else {
            rl_tab_viewpager.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.INVISIBLE);
            no_internet_fragment.setVisibility(View.VISIBLE);
        }
    }

    public final void showTemplates(ArrayList<TemplateModel> template_list) {
        // Sorts ascending by order. Equal orders compare as 0, and Collections.sort is stable, so
        // ties keep snapshot order; e.g. orders 3, 1, 3 become 1, 3, 3.
        Collections.sort(template_list, new Comparator<TemplateModel>() {
            @Override
            public int compare(TemplateModel lhs, TemplateModel rhs) {
                return lhs.getOrder() == rhs.getOrder() ? 0 : lhs.getOrder() > rhs.getOrder() ? 1 : lhs.getOrder() < rhs.getOrder() ? -1 : 0;
            }
        });

        progressbar.setVisibility(View.INVISIBLE);
        rl_tab_viewpager.setVisibility(View.VISIBLE);
        // Two columns, so each cell is half the screen width, matching the width computed in
        // onBindViewHolder.
        rvimage.setLayoutManager(new StaggeredGridLayoutManager
                (2, StaggeredGridLayoutManager.VERTICAL));
        rvimage.setHasFixedSize(true);

        if (template_list.size() >= 1) {
            TemplateAdapter template_adapter = new TemplateAdapter(template_list);

            rvimage.setAdapter(template_adapter);
        }
    }

    public void DownloadDone(String vidId,int views) {
        StringBuilder stringBuilder = new StringBuilder();
        Util.appendPair(stringBuilder, MyApplication.template_path, "/");
        // The folder path ends with the template's video ID, so each template gets its own folder.
        stringBuilder.append(themeVideoModel.getVideoID());
        Video_dir_path = stringBuilder.toString();

        // python.json marks a folder as already extracted; when it exists, the network is skipped
        // entirely.
        if(Util.fileExists(Video_dir_path+"/python.json")) {
            PassIntent();
        } else {
            // Offline with no extracted copy, the method returns without any message.
            if (Util.isOnline(ListTemplateActivity.this)) {
                progress_txt.setText("0 %");
                dialog.show();
                // Uses the same folder and file name that PRDownloader writes to, so extraction
                // and cleanup find the downloaded zip.
                String zipfilepath = Util.Generate_Real_Path(Video_dir_path, themeVideoModel.getVideoID() + ".zip");
                downloadId =  PRDownloader.download(themeVideoModel.getZipURLs(), Video_dir_path, themeVideoModel.getVideoID() + ".zip")
                    .build()
                    .setOnProgressListener(new OnProgressListener() {
                        public void onProgress(Progress progress) {
                            // Percent from bytes received, e.g. 2,500,000 of 10,000,000 bytes
                            // gives 25 %; multiplying as long keeps large byte counts from
                            // overflowing int.
                            long percent = progress.currentBytes * 100L / progress.totalBytes;
                            progress_txt.setText(((int) percent) + " %");
                        }
                    }).start(new OnDownloadListener() {
                        public void onDownloadComplete() {
                            // Server-side atomic increment of this template's views counter, run
                            // on every completed download whether extraction succeeds or not.
                            FirebaseDatabase.getInstance().getReference("Templates").child(vidId).child("views").setValue(ServerValue.increment(1L));
                            // An exit code of 0 from the 7-Zip command counts as success; the zip
                            // is then removed and the editor opened.
                            if (P7ZipApi.executeCommand(Util.ZiptoUnZip(zipfilepath, Video_dir_path)) == 0) {
                                if (new File(zipfilepath).exists()) {
                                    new File(zipfilepath).delete();
                                }
                                dialog.dismiss();
                                PassIntent();
                            } else {
                                // On failure the zip is removed; File.delete removes a directory
                                // only when it is empty. The dialog then closes without any
                                // message.
                                new File(zipfilepath).delete();
                                new File(Video_dir_path).delete();
                                dialog.dismiss();
                            }
                        }

                        public void onError(com.downloader.Error error) {
                            // Shows the connection exception text; when there is none, the toast
                            // reads "null".
                            Toast.makeText(ListTemplateActivity.this, "" + error.getConnectionException(), Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                    });
            }
        }
    }

    /**
     * Clears every file in the temp video folder, then builds the VideoData for the editor from
     * Video_dir_path and themeVideoModel.
     */
    private void PassIntent() {
        try {
            // listFiles returns null when the folder is missing or isn't a directory; the
            // resulting NullPointerException is caught so the flow continues.
            for (File tempFile : new File(MyApplication.video_temp_path + File.separator).listFiles()) {
                tempFile.delete();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
         VideoData videoData = new VideoData();
            videoData.setDirPath(Video_dir_path);
            videoData.setVideoSecond(themeVideoModel.getVideoSecond());
            videoData.setPremium(themeVideoModel.getPremium());

        // The editor is started only from onAdClosed; the other callbacks only show or dismiss the
        // GeneralValues dialog.
        InterstitialUtils.InterstitialKey().Installation(this, new InterstitialUtils.AdsCallback() {
            @Override
            public void onAdLoaded() {
                GeneralValues.ShowDialog(ListTemplateActivity.this);
            }

            @Override
            public void onAdFailed() {
                GeneralValues.DismissDialog();
            }

            @Override
            public void onAdShow() {
                GeneralValues.DismissDialog();
            }

            @Override
            public void onAdClosed() {
                GeneralValues.DismissDialog();
                Intent intent = new Intent(ListTemplateActivity.this, VideoMakerActivity.class);
                intent.putExtra("videodata", videoData);
                startActivity(intent);
            }

        }, true, false);

    }

    @Override
    public void onClick(View v) {
        // The back arrow closes the screen; tap-to-retry repeats the whole Firebase load.
        if (v.getId() == R.id.top_bar_back_button) {
            onBackPressed();
        } else if (v.getId() == R.id.taptoretry) {
            loadTemplates();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Binds templates by position; it keeps a reference to the list it is given, so the sorted
     * order from showTemplates is the display order.
     */
    public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<TemplateModel> template_list;

        public TemplateAdapter(ArrayList template_list) {
            this.template_list = template_list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(inflateItemView(parent, R.layout.item_layout_theme_video, parent, false));
        }

        public View inflateItemView(ViewGroup parent, int resource, ViewGroup root, boolean attachToRoot) {
            return LayoutInflater.from(parent.getContext()).inflate(resource, root, attachToRoot);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // Half the device width from the system display metrics, matching the two-column grid.
            int width = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
            // Height keeps the template's aspect ratio: a 1080-pixel-wide screen gives width 540,
            // and a 720×1280 template then gets 1280*540/720 = 960 pixels.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                    (width, (template_list.get(position).getH() * width) / template_list.get(position).getW());
            viewHolder.thumb_view.setLayoutParams(layoutParams);
            viewHolder.thumb_view.setImageURI(template_list.get(position).getTurl());
            viewHolder.fl_video_thumb.setBackgroundColor(randomBackgroundColor());
            // The handler captures the position from this bind; nothing shown here changes the
            // list after binding, so it still points at the same template.
            viewHolder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (Util.isOnline(ListTemplateActivity.this)) {
                        if (template_list != null) {
                            // Copies every template field into a fresh VideoDetails, which
                            // DownloadDone and PassIntent then read.
                            themeVideoModel = new VideoDetails();
                            themeVideoModel.setVideoID(template_list.get(position).getId());
                            themeVideoModel.setThumbURLs(template_list.get(position).getTurl());
                            themeVideoModel.setVideoURLs(template_list.get(position).getVurl());
                            themeVideoModel.setZipURLs(template_list.get(position).getZurl());
                            themeVideoModel.setVideoSecond(template_list.get(position).getVsecond());
                            themeVideoModel.setWidth(template_list.get(position).getW());
                            themeVideoModel.setHeight(template_list.get(position).getH());
                            themeVideoModel.setHide(template_list.get(position).getHide());
                            themeVideoModel.setPremium(template_list.get(position).getPremium());
                            DownloadDone(template_list.get(position).getId(),template_list.get(position).getViews());
                        }
                    } else {
                        Toast.makeText(ListTemplateActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Counts of 10000 and up show whole thousands, e.g. 23456 gives "23K+". Counts from
            // 1000 to 9999 show one decimal, e.g. 1234 gives "1.2K+". Smaller counts show as they
            // are. String.format uses the default locale, so the decimal mark may be a comma.
            if(template_list.get(position).getViews() >= 1000){
                if (template_list.get(position).getViews() >= 10000) {
                    viewHolder.txtviews.setText((template_list.get(position).getViews() / 1000) + "K+");
                } else {
                    String formattedValue = String.format("%.01f", (float) template_list.get(position).getViews() / 1000);
                    viewHolder.txtviews.setText(formattedValue + "K+");
                }
            }else{
                viewHolder.txtviews.setText(""+template_list.get(position).getViews());
            }

            viewHolder.txtsize.setText(template_list.get(position).getSize());

            // The ID text shows the template's ID string.
            viewHolder.txtposition.setText(template_list.get(position).getId());
        }

        /**
         * Averages white with a random value in each channel, so each channel lands in 127..255;
         * e.g. random 100 gives (255+100)/2 = 177. Alpha 50 keeps the tint faint behind the
         * thumbnail.
         */
        public int randomBackgroundColor() {
            int red = Color.red(Color.WHITE);
            int green = Color.green(Color.WHITE);
            int blue = Color.blue(Color.WHITE);
            Random random = new Random();
            return Color.argb(50, (red + random.nextInt(256)) / 2, (green + random.nextInt(256)) / 2, (blue + random.nextInt(256)) / 2);
        }

        @Override
        public int getItemCount() {
            return template_list.size();
        }

        /**
         * Holds the cell's views, looked up once per inflated item.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView iv_prmium;
            public FrameLayout fl_video_thumb;
            public SimpleDraweeView thumb_view;
            public TextView txtviews,txtsize,txtposition;

            public RelativeLayout rlposition;

            public ViewHolder(View view) {
                super(view);
                iv_prmium = view.findViewById(R.id.iv_prmium);
                thumb_view = view.findViewById(R.id.thumb_view);
                fl_video_thumb = view.findViewById(R.id.fl_video_thumb);
                txtviews = view.findViewById(R.id.txtviews);
                txtsize = view.findViewById(R.id.txtsize);
                txtposition = view.findViewById(R.id.txtposition);
                rlposition = view.findViewById(R.id.rlposition);
            }
        }
    }
}
