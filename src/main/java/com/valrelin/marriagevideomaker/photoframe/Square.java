/*
 * Shows the "Square" frames stored under Frame/Square in Firebase Realtime Database and lets the
 * user pick one to use with a photo from the gallery. onCreateView builds a download dialog and
 * then calls loadFrames, which reads the list once, sorts it through showFrames and hands it to
 * TemplateAdapter for a two-column staggered grid. Tapping a tile stores its id and zip URL in
 * frameDetails and then calls DownloadDone, which depends on that field already being set.
 * DownloadDone sets the static ListFramesActivity.frame_dir_path, reuses the frame if it was
 * extracted before, or otherwise downloads and unzips it. Either way it decodes frame.png into
 * MyApplication.MainBitmap and opens the gallery.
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

public class Square extends Fragment implements View.OnClickListener {

    public RecyclerView rvimage;
    public LinearLayout progressbar;
    public LinearLayout no_internet_fragment;
    public RelativeLayout rl_tab_viewpager;
    public Dialog dialog;
    public TextView progress_txt;
    /**
     * Id returned by PRDownloader for the running download; the dialog's cancel button passes it
     * to PRDownloader.cancel.
     */
    int downloadId;
    Button cancel;
    /**
     * Replaced on every tile tap and read by DownloadDone, so it always describes the most
     * recently tapped frame.
     */
    FrameDetails frameDetails;
    public TextView top_bar_title_text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_fragment_list_frame, container, false);

        rvimage = view.findViewById(R.id.rvimage);
        progressbar = view.findViewById(R.id.progressbar);
        no_internet_fragment = view.findViewById(R.id.no_internet_fragment);
        TextView taptoretry = view.findViewById(R.id.taptoretry);
        taptoretry.setOnClickListener(this);
        rl_tab_viewpager = view.findViewById(R.id.rl_tab_viewpager);

        // The dialog is built once per view and reused for every download; progress_txt is updated
        // from the progress callback.
        dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view1 = getLayoutInflater().inflate(R.layout.dialog_download_themes, null);
        dialog.setContentView(view1);
        // The back key and outside taps cannot close it, so the dialog closes only through the
        // cancel button or the download callbacks.
        dialog.setCancelable(false);
        progress_txt = view1.findViewById(R.id.progress_txt);
        ((TextView) view1.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PRDownloader.cancel(downloadId);
                dialog.dismiss();
            }
        });
        loadFrames();
        return view;
    }

    public final void loadFrames() {
        // Offline, the database is never queried and the retry panel is shown right away.
        if (Util.isOnline(getActivity())) {
            no_internet_fragment.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.VISIBLE);
            rl_tab_viewpager.setVisibility(View.INVISIBLE);

            // A single-value read fetches the list once; later server changes do not refresh the
            // grid until loadFrames runs again.
            FirebaseDatabase.getInstance().getReference("Frame").child("Square").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    no_internet_fragment.setVisibility(View.INVISIBLE);
                    progressbar.setVisibility(View.VISIBLE);

                    final ArrayList<FrameModel> list = new ArrayList<>();
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        list.add(dataSnapshot.getValue(FrameModel.class));
                    }
                    // With no children, only the spinner is hidden, so neither the grid nor the
                    // retry panel appears.
                    if (list.size() >= 1) {
                        showFrames(list);
                    } else {
                        progressbar.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // A failed or denied read shows the retry panel, whose tap comes back through
                    // onClick.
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

    public final void showFrames(ArrayList<FrameModel> list) {
        // Sorts ascending by getOrder, so orders 3, 1, 2 become 1, 2, 3. Collections.sort is
        // stable, so entries with equal order keep their database order.
        Collections.sort(list, new Comparator<FrameModel>() {
            @Override
            public int compare(FrameModel o1, FrameModel o2) {
                if (o1.getOrder() == o2.getOrder()) {
                    return 0;
                } else if (o1.getOrder() > o2.getOrder()) {
                    return 1;
                } else if (o1.getOrder() < o2.getOrder()) {
                    return -1;
                }
                return 0;
            }
        });

        progressbar.setVisibility(View.INVISIBLE);
        rl_tab_viewpager.setVisibility(View.VISIBLE);

        // Items in a column may differ in height, because each thumbnail's height follows that
        // frame's aspect ratio.
        rvimage.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        rvimage.setHasFixedSize(true);

        // Always true when reached from loadFrames, which calls this only for a non-empty list.
        if (list.size() >= 1) {
            TemplateAdapter templateAdapter = new TemplateAdapter(list);
            rvimage.setAdapter(templateAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the retry text is wired to this listener; a retry while still offline just shows a
        // toast.
        if (id == R.id.taptoretry) {
            if (Util.isOnline(getActivity())) {
                loadFrames();
            } else {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<FrameModel> frame_list;

        public TemplateAdapter(ArrayList arrayList) {
            // Keeps the list passed in rather than a copy, so the adapter and showFrames share the
            // same sorted list.
            this.frame_list = arrayList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(inflateItemView(parent, R.layout.item_layout_theme_video, parent, false));
        }

        public View inflateItemView(ViewGroup parent, int layout, ViewGroup root, boolean attachToRoot) {
            return LayoutInflater.from(parent.getContext()).inflate(layout, root, attachToRoot);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Each tile is half the screen width. For example, on a 1080-pixel screen the width is
            // 540, and a frame with w 600 and h 800 gets a height of 540 * 800 / 600 = 720, using
            // integer arithmetic.
            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
            viewHolder.thumb_view.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, (screenWidth * frame_list.get(position).getH()) / frame_list.get(position).getW()));
            viewHolder.thumb_view.setImageURI(frame_list.get(position).getTurl());
            // A fresh colour is picked on every bind, so a tile's background can change when it
            // scrolls out and back.
            viewHolder.fl_video_thumb.setBackgroundColor(randomBackgroundColor());
            viewHolder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures the position from bind time and sets frameDetails
                    // before calling DownloadDone, which reads it.
                    if (frame_list != null) {
                        frameDetails = new FrameDetails();
                        frameDetails.setFrameID(frame_list.get(position).getId());
                        frameDetails.setZipURLs(frame_list.get(position).getZUrl());

                        DownloadDone(frame_list.get(position).getId(),frame_list.get(position).getViews());
                    }
                }
            });
            // The count is shortened in two steps. For example, 999 shows "999", 1500 shows
            // "1.5K+" and 25600 shows "25K+", because at 10000 and above integer division drops
            // the remainder.
            if (frame_list.get(position).getViews() >= 1000) {
                if (frame_list.get(position).getViews() >= 10000) {
                    viewHolder.txtviews.setText((frame_list.get(position).getViews() / 1000) + "K+");
                } else {
                    viewHolder.txtviews.setText(String.format("%.01f", frame_list.get(position).getViews() / 1000f) + "K+");
                }
            } else {
                viewHolder.txtviews.setText(frame_list.get(position).getViews() + "");
            }

            viewHolder.txtsize.setText(frame_list.get(position).getSize());
            viewHolder.txtposition.setText(frame_list.get(position).getId());

        }

        public int randomBackgroundColor() {
            // Each white channel is 255, so averaging it with a random 0–255 value gives 127 to
            // 255. That yields a light tint, drawn with alpha 50 out of 255.
            int red = Color.red(Color.WHITE);
            int green = Color.green(Color.WHITE);
            int blue = Color.blue(Color.WHITE);
            Random random = new Random();
            return Color.argb(50, (red + random.nextInt(256)) / 2, (green + random.nextInt(256)) / 2, (blue + random.nextInt(256)) / 2);
        }

        @Override
        public int getItemCount() {
            return frame_list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final SimpleDraweeView thumb_view;
            public final FrameLayout fl_video_thumb;
            public ImageView iv_prmium;
            public TextView txtviews;
            public TextView txtsize;
            public TextView txtposition;
            public RelativeLayout rlposition;

            public ViewHolder(View view) {
                super(view);


                this.thumb_view = view.findViewById(R.id.thumb_view);
                this.fl_video_thumb = view.findViewById(R.id.fl_video_thumb);
                this.iv_prmium = view.findViewById(R.id.iv_prmium);
                this.txtviews = view.findViewById(R.id.txtviews);

                this.txtsize = view.findViewById(R.id.txtsize);
                this.txtposition = view.findViewById(R.id.txtposition);
                this.rlposition = view.findViewById(R.id.rlposition);
            }
        }
    }

    public void DownloadDone(String vidId, int views) {
        StringBuilder builder = new StringBuilder();
        // The frame folder is built from MyApplication.frame_path, "/Square/" and the frame id. It
        // is stored in a static field that later code in ListFramesActivity can read.
        Util.appendPair(builder, MyApplication.frame_path, "/Square/");
        ListFramesActivity.frame_dir_path = builder.append(frameDetails.getFrameID()).toString();

        // An existing pixel.json means the frame was already extracted, so nothing is downloaded
        // and the views counter is not incremented.
        if (Util.fileExists(ListFramesActivity.frame_dir_path + "/pixel.json")) {
            try {
                // The decode size is capped at 720 on low-memory devices and at 1080 otherwise. A
                // decode failure is only logged, and the gallery still opens.
                Bitmap bitmap = Util.CreateFilePathBitmap(ListFramesActivity.frame_dir_path + "/frame.png", Util.isLowMemoryDevice(getActivity()) ? 720 : 1080);
                MyApplication.MainBitmap.put("FrameBitmap", bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The app-open ad state is reset before the gallery is launched.
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            ListFramesActivity.easyImage.openGallery(getActivity());
            return;
        }
        // When offline and the frame is not on disk, the tap does nothing and shows no message.
        if (Util.isOnline(getActivity())) {
            progress_txt.setText("0 %");
            dialog.show();

            // The archive is saved as "<frame id>.zip" inside the same folder it is later
            // extracted into.
            final String zipfilepath = Util.Generate_Real_Path(ListFramesActivity.frame_dir_path, frameDetails.getFrameID() + ".zip");

            downloadId = PRDownloader.download(frameDetails.getZipURLs(), ListFramesActivity.frame_dir_path, frameDetails.getFrameID() + ".zip")
                    .build()
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(Progress progress) {
                            // When the server gives no length, totalBytes is 0 and the guard shows
                            // 0 instead of dividing by zero. For example, 512000 of 2048000 bytes
                            // shows 25 %.
                            long progressPercent = progress.totalBytes > 0 ? progress.currentBytes * 100 / progress.totalBytes : 0;
                            progress_txt.setText((int) progressPercent + " %");
                        }
                    }).start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            // Once the fragment is detached there is no activity for the bitmap
                            // decode, toast or gallery, so the callback stops.
                            if (getActivity() == null)
                                return;
                            // The server-side increment adds 1 to this frame's views atomically,
                            // so simultaneous downloads by different users are not lost. It runs
                            // only after a completed download.
                            FirebaseDatabase.getInstance().getReference("Frame").child("Square").child(vidId).child("views").setValue(ServerValue.increment(1L));

                            // The archive is extracted with a 7-Zip command built by
                            // Util.ZiptoUnZip, and a return value of 0 counts as success.
                            int zipStatus = P7ZipApi.executeCommand(Util.ZiptoUnZip(zipfilepath, ListFramesActivity.frame_dir_path));
                            if (zipStatus == 0) {
                                File zipFile = new File(zipfilepath);
                                if (zipFile.exists()) {
                                    // Removing the zip leaves only the extracted files, and their
                                    // pixel.json lets the next tap skip the download.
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
                                // When extraction fails, the zip is removed and deletion of the
                                // frame folder is attempted, and the dialog closes with no message
                                // to the user.
                                new File(zipfilepath).delete();
                                new File(ListFramesActivity.frame_dir_path).delete();
                                dialog.dismiss();
                            }

                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            if (getActivity() == null)
                                return;
                            // The toast shows the connection exception text, which reads "null"
                            // when the error has none.
                            Toast.makeText(getActivity(), "" + error.getConnectionException(), Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                        }
                    });

        }
    }
}
