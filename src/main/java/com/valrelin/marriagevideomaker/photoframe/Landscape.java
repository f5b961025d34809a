/*
 * Loads the landscape frame list once from the Firebase Realtime Database node "Frame/Landscape",
 * sorts it by order and shows it as a two-column grid of thumbnails. Tapping a thumbnail goes to
 * DownloadDone. If the frame's folder already has pixel.json, it is used as is. Otherwise the zip
 * is downloaded with PRDownloader behind a progress dialog, the frame's views counter is
 * incremented, and the zip is extracted with P7Zip and deleted. On either path frame.png is
 * decoded into MyApplication.MainBitmap under "FrameBitmap" and the gallery is opened through
 * ListFramesActivity.easyImage. The click handler sets frameDetails before calling DownloadDone,
 * and downloadId is shared between the download start and the dialog's cancel button.
 */
package com.valrelin.marriagevideomaker.photoframe;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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
import com.valrelin.marriagevideomaker.AppOpenManager;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.templatevideomaker.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class Landscape extends Fragment implements View.OnClickListener{

    public LinearLayout progressbar;
    public LinearLayout no_internet_fragment;
    public RelativeLayout rl_tab_viewpager;
    public TextView progress_txt;
    public TextView top_bar_title_text;
    public RecyclerView rvimage;
    public Dialog dialog;
    /**
     * Id and zip URL of the most recently tapped frame. DownloadDone reads it unguarded, so it
     * must be assigned before DownloadDone is called.
     */
    FrameDetails frameDetails;
    Button cancel;
    /**
     * Set from the value returned by PRDownloader's start call and read by the cancel button.
     * Until the first download starts it is 0.
     */
    int downloadId;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frame_fragment_list_frame, container, false);
        rvimage = rootView.findViewById(R.id.rvimage);
        progressbar = rootView.findViewById(R.id.progressbar);
        no_internet_fragment = rootView.findViewById(R.id.no_internet_fragment);
        TextView taptoretry = rootView.findViewById(R.id.taptoretry);
        taptoretry.setOnClickListener(this);
        rl_tab_viewpager = rootView.findViewById(R.id.rl_tab_viewpager);

        // One dialog is built per view creation and reused for every download. Because it is not
        // cancelable, it closes only through the cancel button, download completion or a download
        // error.
        dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_download_themes, null);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);

        progress_txt = dialogView.findViewById(R.id.progress_txt);
        TextView btn_cancel = dialogView.findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling by the stored id stops only the most recently started download.
                PRDownloader.cancel(downloadId);
                dialog.dismiss();
            }
        });
        fetchFrames();

        return rootView;
    }

    /**
     * Checks connectivity first. While the single read is in flight, the retry panel and the list
     * are hidden and the spinner is shown. Because this is a single-value read, later database
     * changes are not pushed to the screen.
     */
    public final void fetchFrames() {
        if (Util.isOnline(getActivity())) {
            no_internet_fragment.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.VISIBLE);
            rl_tab_viewpager.setVisibility(View.INVISIBLE);

            FirebaseDatabase.getInstance().getReference("Frame").child("Landscape").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    no_internet_fragment.setVisibility(View.INVISIBLE);
                    progressbar.setVisibility(View.VISIBLE);

                    ArrayList<FrameModel> models = new ArrayList<>();
                    for (DataSnapshot child : snapshot.getChildren()) {
                        // Each child node is mapped onto FrameModel in the order the snapshot
                        // returns it; showFrames re-sorts the list afterwards.
                        models.add(child.getValue(FrameModel.class));
                    }
                    if (models.size() >= 1) {
                        showFrames(models);
                    } else {
                        // With no children, only the spinner is hidden. The list and the retry
                        // panel both stay invisible, so the screen stays blank.
                        progressbar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // A cancelled or denied read shows the retry panel, whose tap handler is
                    // onClick.
                    progressbar.setVisibility(View.INVISIBLE);
                    no_internet_fragment.setVisibility(View.VISIBLE);
                }
            });
        }else {
            // When offline, no read is attempted and only the retry panel is visible.
            rl_tab_viewpager.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.INVISIBLE);
            no_internet_fragment.setVisibility(View.VISIBLE);
        }
    }

    public final void showFrames(ArrayList<FrameModel> models) {
        // Sorts ascending by getOrder(). Collections.sort is stable, so entries with equal order
        // keep their snapshot order; for example, orders 3, 1, 3 become 1, 3, 3 with the two 3s in
        // their original sequence.
        Collections.sort(models, new Comparator<FrameModel>() {
            @Override
            public int compare(FrameModel o1, FrameModel o2) {
                return (o1.getOrder() == o2.getOrder() ? 0 : (o1.getOrder() > o2.getOrder() ? 1 : (o1.getOrder() < o2.getOrder() ? -1 : 0)));
            }
        });

        progressbar.setVisibility(View.INVISIBLE);
         rl_tab_viewpager.setVisibility(View.VISIBLE);
            // The arguments are two spans and orientation 1, which is
            // StaggeredGridLayoutManager.VERTICAL.
            rvimage.setLayoutManager(new StaggeredGridLayoutManager(2, 1));
            rvimage.setHasFixedSize(true);

        if (models.size() >= 1) {
            TemplateAdapter adapter = new TemplateAdapter(models);
            rvimage.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        // Retry re-runs the fetch only when online, and otherwise just shows a toast, so the
        // panels keep their state.
        if (v.getId() ==R.id.taptoretry){
            if (Util.isOnline(getActivity())) {
                fetchFrames();
            }else {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds each FrameModel to a thumbnail cell. The click handler on each cell starts the open or
     * download flow for that frame.
     */
    public  class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<FrameModel> frame_list;


        /**
         * Keeps the caller's list reference rather than a copy, so the adapter shows the same list
         * showFrames sorted.
         */
        public TemplateAdapter(ArrayList arrayList) {
            frame_list = arrayList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(inflateItemView(parent, R.layout.item_layout_theme_video, parent, false));
        }

        public View inflateItemView(ViewGroup parent, int layout_id, ViewGroup root, boolean attachToRoot) {
            return LayoutInflater.from(parent.getContext()).inflate(layout_id, root, attachToRoot);
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ViewHolder viewHolder = (ViewHolder) holder;

            // Thumbnail spans half the screen width, height keeps the frame's aspect ratio
            int width = (Resources.getSystem().getDisplayMetrics().widthPixels)/2;
              // Integer math keeps the aspect ratio. For example, a 1080-pixel screen gives width
              // 540, and h 1280 with w 720 gives 540*1280/720 = 960. A w of 0 throws
              // ArithmeticException during binding.
              int height = width*frame_list.get(position).getH()/frame_list.get(position).getW();
            viewHolder.thumb_view.setLayoutParams(new FrameLayout.LayoutParams(width, height));

            viewHolder.thumb_view.setImageURI(frame_list.get(position).getTurl());

            viewHolder.fl_video_thumb.setBackgroundColor(randomThumbBackgroundColor());
            // The listener captures the position as it was at bind time, and the same position
            // indexes frame_list when the cell is tapped.
            viewHolder.fl_video_thumb.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    if (frame_list!=null) {
                        frameDetails = new FrameDetails();
                        frameDetails.setFrameID(frame_list.get(position).getId());
                        frameDetails.setZipURLs(frame_list.get(position).getZUrl());
                        DownloadDone(frame_list.get(position).getId(), frame_list.get(position).getViews());
                    }
                }
            });

            // From 10000 upward, integer division drops the remainder: 25600 shows "25K+". From
            // 1000 to 9999, one rounded decimal is shown: 1234 shows "1.2K+" and 9999 shows
            // "10.0K+". Below 1000 the raw count is shown.
            if (frame_list.get(position).getViews() >=1000){
                if (frame_list.get(position).getViews() >=10000){
                    viewHolder.txtviews.setText(frame_list.get(position).getViews() /1000 +"K+");
                }else {
                    viewHolder.txtviews.setText(String.format("%.01f", (float) frame_list.get(position).getViews() / 1000) + "K+");
                }

            }else {
                viewHolder.txtviews.setText(frame_list.get(position).getViews() +"");
            }
            viewHolder.txtsize.setText(frame_list.get(position).getSize());
            viewHolder.txtposition.setText(frame_list.get(position).getId());

        }


        /**
         * Averages each white channel (255) with a random 0–255 value, so every channel lands in
         * 127–255. At alpha 50 this gives a faint light tint behind the image while it loads.
         */
        public int randomThumbBackgroundColor() {
            int oldRed = Color.red(Color.WHITE);
            int oldGreen = Color.green(Color.WHITE);
            int oldBlue = Color.blue(Color.WHITE);
            Random r = new Random();
            return Color.argb(50, (oldRed + r.nextInt(256)) / 2, (oldGreen + r.nextInt(256)) / 2, (oldBlue + r.nextInt(256)) / 2);
        }

        public int getItemCount() {
            return frame_list.size();
        }

        /**
         * Caches the cell's views once per holder so binding does not repeat findViewById. Only
         * thumbnail, container, views, size and id text are set by onBindViewHolder.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final FrameLayout fl_video_thumb;
            public final SimpleDraweeView thumb_view;
            public RelativeLayout rlposition;

            public ImageView iv_prmium;
            public TextView txtviews;
            public TextView txtsize;
            public TextView txtposition;

            public ViewHolder(View view) {
                super(view);
                thumb_view = view.findViewById(R.id.thumb_view);
                fl_video_thumb = view.findViewById(R.id.fl_video_thumb);
                iv_prmium = view.findViewById(R.id.iv_prmium);
                txtviews = view.findViewById(R.id.txtviews);
                txtsize = view.findViewById(R.id.txtsize);
                txtposition = view.findViewById(R.id.txtposition);
                rlposition = view.findViewById(R.id.rlposition);
            }
        }
    }

    /**
     * Builds MyApplication.frame_path plus "/Landscape/" plus the frame id through
     * Util.appendPair, and stores the result in the static ListFramesActivity.frame_dir_path. Both
     * the local and download branches read that path. The vidId argument is the frame id used for
     * the views counter.
     */
    public void DownloadDone( final String vidId, int view){

            StringBuilder pathBuilder = new StringBuilder();
            Util.appendPair(pathBuilder, MyApplication.frame_path, "/Landscape/");
            ListFramesActivity.frame_dir_path = pathBuilder.append(frameDetails.getFrameID()).toString();

            // The presence of pixel.json is taken as proof that the frame was already extracted,
            // so no network access is needed.
            if (Util.fileExists(ListFramesActivity.frame_dir_path + "/pixel.json")) {
                try {
                    Bitmap bitmap = null;
                    // Low-memory devices pass 720 and others pass 1080 to
                    // Util.CreateFilePathBitmap. Any exception is caught, so the gallery still
                    // opens with whatever "FrameBitmap" already holds.
                    if (Util.isLowMemoryDevice(getActivity())) {
                        bitmap = Util.CreateFilePathBitmap(ListFramesActivity.frame_dir_path + "/frame.png", 720);
                    } else {
                        bitmap = Util.CreateFilePathBitmap(ListFramesActivity.frame_dir_path + "/frame.png", 1080);
                    }

                    MyApplication.MainBitmap.put("FrameBitmap", bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The static app-open ad state is cleared just before control leaves for the
                // gallery picker.
                AppOpenManager.isShowingAd = false;
                AppOpenManager.appOpenAd = null;

                ListFramesActivity.easyImage.openGallery(getActivity());
            }
            else {
                if (Util.isOnline(getActivity())) {
                    // The dialog is reused, so its text is reset from the previous download's last
                    // percentage.
                    progress_txt.setText("0 %");
                    dialog.show();
                    String zipfilepath = Util.Generate_Real_Path(ListFramesActivity.frame_dir_path, frameDetails.getFrameID() + ".zip");
                    downloadId = PRDownloader.download(frameDetails.getZipURLs(), ListFramesActivity.frame_dir_path, frameDetails.getFrameID() + ".zip").build().setOnProgressListener(new OnProgressListener() {
                        public void onProgress(Progress progress) {
                            // When the total size is not known (0 or less), 0 % is shown. For
                            // example, 512 of 2048 bytes gives 25 %.
                            long progressPercent = progress.totalBytes > 0 ? (progress.currentBytes * 100) / progress.totalBytes : 0;
                            progress_txt.setText(((int) progressPercent) + " %");
                        }
                    }).start(new OnDownloadListener() {
                        public void onDownloadComplete() {
                            // The callback can arrive after the fragment is detached. Returning
                            // early avoids using a null activity for the toast, the bitmap check
                            // or the gallery.
                            if (getActivity() == null)
                                return;

                            // Uses a server-side atomic increment of the frame's views. It runs
                            // before extraction, so it counts even when extraction fails.
                            FirebaseDatabase.getInstance().getReference("Frame").child("Landscape").child(vidId).child("views").setValue(ServerValue.increment(1));

                            // An exit code of 0 from the 7-Zip command is treated as success, and
                            // frame.png is then read from the extracted folder.
                            if (P7ZipApi.executeCommand(Util.ZiptoUnZip(zipfilepath, ListFramesActivity.frame_dir_path)) == 0) {
                                if (new File(zipfilepath).exists()) {
                                    new File(zipfilepath).delete();
                                }
                                dialog.dismiss();

                                try {
                                    Bitmap bitmap = null;
                                    if (Util.isLowMemoryDevice(getActivity())) {
                                        bitmap = Util.CreateFilePathBitmap(ListFramesActivity.frame_dir_path + "/frame.png", 720);
                                    } else {
                                        bitmap = Util.CreateFilePathBitmap(ListFramesActivity.frame_dir_path + "/frame.png", 1080);
                                    }

                                    MyApplication.MainBitmap.put("FrameBitmap", bitmap);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                AppOpenManager.isShowingAd = false;
                                AppOpenManager.appOpenAd = null;


                                ListFramesActivity.easyImage.openGallery(getActivity());

                            } else {
                                // File.delete on a directory succeeds only when the directory is
                                // empty, so extracted leftovers keep the folder in place.
                                new File(zipfilepath).delete();
                                new File(ListFramesActivity.frame_dir_path).delete();
                                dialog.dismiss();
                            }
                        }

                        public void onError(com.downloader.Error error) {
                            if (getActivity() == null)
                                return;
                            // Shows the connection exception text; a prefix of "" turns a null
                            // exception into the text "null".
                            Toast.makeText(getActivity(), "" + error.getConnectionException(), Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                    });
                }
            }
        }







}
