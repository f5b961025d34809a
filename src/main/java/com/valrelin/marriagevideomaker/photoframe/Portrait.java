/*
 * Lists the portrait photo frames stored under "Frame/Portrait" in Firebase Realtime Database and
 * prepares the one the user taps. onCreateView builds a progress dialog and calls loadFrames,
 * which reads the node once. showFrames then sorts the entries by order and shows them in a
 * two-column grid through TemplateAdapter. A tap fills frameDetails and calls DownloadDone, which
 * reuses an already unpacked frame folder. Otherwise DownloadDone downloads the frame's zip,
 * increments its server view count, extracts the zip with P7Zip and deletes it. On success it
 * decodes frame.png into MyApplication.MainBitmap under "FrameBitmap" and opens the gallery
 * through ListFramesActivity.easyImage. The hosting ListFramesActivity must already have built
 * easyImage, because its onActivityResult carries the flow on to cropping.
 */
package com.valrelin.marriagevideomaker.photoframe;

import android.annotation.SuppressLint;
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
import com.google.firebase.database.DatabaseReference;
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

public class Portrait extends Fragment implements View.OnClickListener {


    public RecyclerView rvimage;
    public TextView top_bar_title_text;

    public LinearLayout progressbar, no_internet_fragment;
    public RelativeLayout rl_tab_viewpager;

    public Dialog dialog;
    public TextView progress_txt;
    /**
     * Set by each download start and read by the dialog's cancel button, so cancel always targets
     * the latest download.
     */
    int downloadId;
    Button cancel;
    /**
     * Filled in the grid click handler just before DownloadDone, which builds its paths from this
     * object, not from its frame_id argument.
     */
    FrameDetails frameDetails;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.frame_fragment_list_frame, container, false);

        rvimage = rootView.findViewById(R.id.rvimage);
        progressbar = rootView.findViewById(R.id.progressbar);
        no_internet_fragment = rootView.findViewById(R.id.no_internet_fragment);
        TextView taptoretry = rootView.findViewById(R.id.taptoretry);
        taptoretry.setOnClickListener(this);
        rl_tab_viewpager = rootView.findViewById(R.id.rl_tab_viewpager);

        // Built once per view and reused for every download. It cannot be cancelled, so it closes
        // only through the cancel button, extraction or a download error.
        dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        @SuppressLint("InflateParams") View lay = getLayoutInflater().inflate(R.layout.dialog_download_themes, null);
        dialog.setContentView(lay);
        dialog.setCancelable(false);
        progress_txt = lay.findViewById(R.id.progress_txt);
        ((TextView) lay.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PRDownloader.cancel(downloadId);
                dialog.dismiss();
            }
        });

        // Runs on every view creation, so the list is fetched again whenever the page's view is
        // rebuilt.
        loadFrames();

        return rootView;
    }

    public final void loadFrames() {
        // Offline, the grid and spinner are hidden and the retry panel is shown without any
        // database call.
        if (Util.isOnline(getActivity())) {
            no_internet_fragment.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.VISIBLE);
            rl_tab_viewpager.setVisibility(View.INVISIBLE);
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Frame");
            // A single read: later changes on the server do not update the grid until loadFrames
            // runs again.
            reference.child("Portrait").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    no_internet_fragment.setVisibility(View.INVISIBLE);
                    progressbar.setVisibility(View.VISIBLE);
                    ArrayList<FrameModel> frame_list = new ArrayList<>();
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        // Each child node is mapped field by field onto FrameModel.
                        frame_list.add(dataSnapshot.getValue(FrameModel.class));
                    }
                    // An empty node only hides the spinner, leaving the grid invisible and no
                    // retry panel shown.
                    if (frame_list.size() >= 1) {
                        showFrames(frame_list);
                    } else {
                        progressbar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // A cancelled read shows the retry panel, whose tap calls loadFrames again
                    // when online.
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

    public final void showFrames(ArrayList<FrameModel> frame_list) {
        // Sorts ascending by order. Collections.sort is stable, so entries with equal order keep
        // their database order.
        Collections.sort(frame_list, new Comparator<FrameModel>() {
            @Override
            public int compare(final FrameModel object1, final FrameModel object2) {
                if (object1.getOrder() == object2.getOrder()) {
                    return 0;
                } else if (object1.getOrder() > object2.getOrder()) {
                    return 1;
                } else if (object1.getOrder() < object2.getOrder()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        progressbar.setVisibility(View.INVISIBLE);
        rl_tab_viewpager.setVisibility(View.VISIBLE);
        rvimage.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        rvimage.setHasFixedSize(true);

        // Only a non-empty list installs an adapter.
        if (frame_list.size() >= 1) {
            TemplateAdapter adapter = new TemplateAdapter(frame_list);
            rvimage.setAdapter(adapter);
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.taptoretry) {
            if (Util.isOnline(getActivity())) {
                loadFrames();
            } else {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<FrameModel> frame_list;

        /**
         * Keeps a reference to the sorted list passed in from showFrames, without copying it.
         */
        public TemplateAdapter(ArrayList frame_list) {
            this.frame_list = frame_list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(inflateLayout(parent, R.layout.item_layout_theme_video, parent, false));
        }

        public View inflateLayout(@NonNull ViewGroup parent, int layoutId, ViewGroup root,
                                  boolean attachToRoot) {
            return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;

            // Each cell is half the screen width, with a height that keeps the frame's aspect. For
            // example, on a 1080-pixel-wide screen w is 540, and a frame with w 1200 and h 1600
            // gets 540 * 1600 / 1200 = 720.
            int w = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
            int h = (w * frame_list.get(position).getH()) / frame_list.get(position).getW();

            viewHolder.thumb_view.setLayoutParams(new FrameLayout.LayoutParams(w, h));
            viewHolder.thumb_view.setImageURI(frame_list.get(position).getTurl());
            // The tint behind the thumbnail is picked again on every bind, so a recycled cell may
            // change colour.
            viewHolder.fl_video_thumb.setBackgroundColor(randomColor());
            viewHolder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The handler reads the entry at the position captured during this bind.
                    if (frame_list != null) {
                        frameDetails = new FrameDetails();
                        frameDetails.setFrameID(frame_list.get(position).getId());
                        frameDetails.setZipURLs(frame_list.get(position).getZUrl());

                        DownloadDone(frame_list.get(position).getId(), frame_list.get(position).getViews());
                    }
                }
            });

            // Counts of 10000 or more are whole thousands (23456 becomes "23K+"). From 1000 up
            // they get one decimal (1234 becomes "1.2K+"), and anything lower is shown as is
            // (999).
            if (frame_list.get(position).getViews() >= 1000) {
                if (frame_list.get(position).getViews() >= 10000) {
                    viewHolder.txtviews.setText((frame_list.get(position).getViews() / 1000) + "K+");
                } else {
                    viewHolder.txtviews.setText(String.format("%.01f", (float) frame_list.get(position).getViews() / 1000) + "K+");
                }
            } else {
                viewHolder.txtviews.setText(frame_list.get(position).getViews() + "");
            }

            viewHolder.txtsize.setText(frame_list.get(position).getSize());
            // This label shows the frame id, not the list position.
            viewHolder.txtposition.setText(frame_list.get(position).getId());
        }

        /**
         * Averages each channel of white (255) with a random 0 to 255, giving 127 to 255 per
         * channel. For example, 255 and 0 give 127. The result is drawn at alpha 50, so it always
         * comes out as a faint light tint.
         */
        public int randomColor() {
            int red = Color.red(Color.WHITE);
            int green = Color.green(Color.WHITE);
            int blue = Color.blue(Color.WHITE);
            Random rand = new Random();
            red = (red + rand.nextInt(256)) / 2;
            green = (green + rand.nextInt(256)) / 2;
            blue = (blue + rand.nextInt(256)) / 2;

            return Color.argb(50, red, green, blue);
        }

        @Override
        public int getItemCount() {
            return frame_list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public final SimpleDraweeView thumb_view;
            public final FrameLayout fl_video_thumb;
            public ImageView iv_prmium;
            public TextView txtviews, txtsize, txtposition;
            public RelativeLayout rlposition;

            public ViewHolder(View v) {
                super(v);
                thumb_view = v.findViewById(R.id.thumb_view);
                fl_video_thumb = v.findViewById(R.id.fl_video_thumb);
                iv_prmium = v.findViewById(R.id.iv_prmium);
                txtviews = v.findViewById(R.id.txtviews);
                txtsize = v.findViewById(R.id.txtsize);
                txtposition = v.findViewById(R.id.txtposition);
                rlposition = v.findViewById(R.id.rlposition);
            }
        }
    }


    // Uses the frame if it is already unpacked, otherwise downloads and extracts its zip first
    public void DownloadDone(String frame_id, int views) {
        // Frames unpack into the Portrait folder under MyApplication.frame_path, in a subfolder
        // named after the frame id. The shared static is set here so ListFramesActivity can
        // forward it after cropping.
        ListFramesActivity.frame_dir_path = MyApplication.frame_path + "/Portrait/" + frameDetails.getFrameID();
        // A pixel.json inside the folder is taken to mean the frame is already unpacked, so no
        // download is made.
        if (Util.fileExists(ListFramesActivity.frame_dir_path + "/pixel.json")) {
            try {
                // The decode size is 720 on a low-memory device and 1080 otherwise. A decode
                // failure is only printed, and the gallery still opens.
                Bitmap bitmap = Util.CreateFilePathBitmap(ListFramesActivity.frame_dir_path + "/frame.png", Util.isLowMemoryDevice(getActivity()) ? 720 : 1080);
                MyApplication.MainBitmap.put("FrameBitmap", bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            ListFramesActivity.easyImage.openGallery(getActivity());
        } else {
            // With no frame on disk and no connection, the tap does nothing visible.
            if (Util.isOnline(getActivity())) {
                // Reset because the same dialog may still hold the last download's percentage.
                progress_txt.setText("0 %");
                dialog.show();

                // The zip is saved inside the frame's own folder as the frame id plus ".zip". This
                // path and the download target below must name the same file.
                final String zipfilepath = Util.Generate_Real_Path(ListFramesActivity.frame_dir_path, frameDetails.getFrameID() + ".zip");
                downloadId = PRDownloader.download(frameDetails.getZipURLs(), ListFramesActivity.frame_dir_path, frameDetails.getFrameID() + ".zip")
                        .build()
                        .setOnProgressListener(new OnProgressListener() {
                            @Override
                            public void onProgress(Progress progress) {
                                // An unknown total size shows 0. For example, 512 of 2048 bytes
                                // shows "25 %".
                                long progressPercent = progress.totalBytes > 0 ? progress.currentBytes * 100 / progress.totalBytes : 0;
                                progress_txt.setText((int) progressPercent + " %");
                            }
                        })
                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                // Stops when the fragment is no longer attached. The zip stays on
                                // disk and the dialog is not dismissed by this path.
                                if (getActivity() == null)
                                    return;
                                // A server-side atomic increment, sent before extraction, so the
                                // view is counted even if unpacking then fails.
                                FirebaseDatabase.getInstance().getReference("Frame").child("Portrait").child(frame_id).child("views").setValue(ServerValue.increment(1));

                                int err = P7ZipApi.executeCommand(Util.ZiptoUnZip(zipfilepath, ListFramesActivity.frame_dir_path));
                                // An exit code of 0 from the 7-Zip command means success. Only
                                // then are the zip removed and the gallery opened.
                                if (err == 0) {
                                    if (new File(zipfilepath).exists()) {
                                        new File(zipfilepath).delete();
                                    }

                                    dialog.dismiss();
                                    try {
                                        Bitmap bitmap = Util.CreateFilePathBitmap(ListFramesActivity.frame_dir_path + "/frame.png", Util.isLowMemoryDevice(getActivity()) ? 720 : 1080);
                                        MyApplication.MainBitmap.put("FrameBitmap", bitmap);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    AppOpenManager.isShowingAd = false;
                                    AppOpenManager.appOpenAd = null;
                                    ListFramesActivity.easyImage.openGallery(getActivity());
                                } else {
                                    new File(zipfilepath).delete();
                                    // The failure cleanup removes the zip. File.delete on a folder
                                    // succeeds only when it is empty, so files already extracted
                                    // can remain.
                                    new File(ListFramesActivity.frame_dir_path).delete();
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                if (getActivity() == null)
                                    return;
                                // Shows the download's connection exception text, which reads
                                // "null" when the error has none.
                                Toast.makeText(getActivity(), "" + error.getConnectionException(), Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }

                        });
            }
        }
    }


}
