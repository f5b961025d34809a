/*
 * Shows the app's saved slideshow videos in a two-column staggered grid and lets the user open one
 * for sharing or delete it. onCreateView starts LoadVideo, whose background step fills videoslist.
 * From Android Q it does this with a MediaStore query limited to one bucket name, and on older
 * releases by listing the folder from GeneralValues.GetSlideshow. onPostExecute then hands that
 * same list object to MediaAdapter, or shows the empty view. Deleting tries a direct delete first;
 * when that throws, the code starts a system delete request tagged with
 * SLIDESHOW_DELETE_REQUEST_CODE, and the result of that request goes to the host activity, not to
 * this fragment.
 */
package com.valrelin.marriagevideomaker;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valrelin.marriagevideomaker.slideshow.activity.SlideshowShareActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class MySlideshowFragment extends Fragment {
    /**
     * Screen size in pixels, plus a layout area that is as wide as the screen and shorter by two
     * fivezero dimensions. All four values are set in onCreateView.
     */
    public int displayHeight = 0;
    public int displayWidth = 0;
    public int layoutHeight = 0;
    public int layoutWidth = 0;
    private RecyclerView mRecycleview;

    public MediaAdapter mAdapter;

    LinearLayout no_data_found;
    public LottieAnimationView progressbar;

    /**
     * Request code passed to startIntentSenderForResult for both the Q consent request and the
     * createDeleteRequest prompt.
     */
    public int SLIDESHOW_DELETE_REQUEST_CODE = 200;
    Intent ActivityIntent;

    /**
     * Filled by LoadVideo and passed to MediaAdapter by reference, so removals made by the adapter
     * also change this list.
     */
    public ArrayList<VideoData> videoslist = new ArrayList<>();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View wallFrag = inflater.inflate(R.layout.studio_fragment_my_video, container, false);
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        this.displayHeight = displayMetrics.heightPixels;
        this.displayWidth = displayMetrics.widthPixels;
        // Each dimension is rounded to whole pixels before adding. For example, if fivezero is
        // 50.4 px, redus is 50 + 50 = 100, and on a 2000 px tall screen layoutHeight becomes 1900.
        int redus = Math.round(getResources().getDimension(R.dimen.fivezero))
                + Math.round(getResources().getDimension(R.dimen.fivezero));
        this.layoutHeight = this.displayHeight - redus;
        this.layoutWidth = this.displayWidth;

        mRecycleview = wallFrag.findViewById(R.id.mRecycleview);
        progressbar = wallFrag.findViewById(R.id.progressbar);
        // This task starts before no_data_found is looked up. That still works because
        // onPostExecute runs on the main thread, which cannot happen until onCreateView has
        // returned.
        new LoadVideo().execute("");
        no_data_found = wallFrag.findViewById(R.id.no_data_found);

        return wallFrag;
    }

    /**
     * The value 3 selects DATE_ADDED descending, so the newest videos come first. Only the
     * Q-and-later path reads this value.
     */
    public int sortOrder = 3;

    /**
     * Returns a cursor holding _ID and DATA for the videos in the named bucket. sortBy 1 gives
     * title descending, 2 gives date added ascending, 3 gives date added descending, and any other
     * value gives title in the default ascending order. The cursor may be null, and cursorToVideos
     * closes it.
     */
    private Cursor queryVideos(Context context, String dir, int sortBy) {
        System.gc();
        String sortOrder = MediaStore.Video.VideoColumns.TITLE;
        switch (sortBy) {
            case 1: // name sort
                sortOrder = MediaStore.Video.VideoColumns.TITLE + " DESC";
                break;
            case 2: // date sort
                sortOrder = MediaStore.Video.VideoColumns.DATE_ADDED + " ASC";
                break;
            case 3: // date sort
                sortOrder = MediaStore.Video.VideoColumns.DATE_ADDED + " DESC";
                break;
            default:
                sortOrder = MediaStore.Video.VideoColumns.TITLE;
                break;
        }

        Uri queryUri;

        // From Q the external volume's URI is built by name; older releases use the fixed
        // constant. cursorToVideos picks the same base, so each row id is appended to the right
        // table.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            queryUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        // The selection matches BUCKET_DISPLAY_NAME exactly against dir, so only videos in a
        // folder with exactly that name are returned.
        return context.getContentResolver().query(queryUri,
                new String[]{
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA
                },
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " =?",
                new String[]{dir},
                sortOrder);
    }

    /**
     * Turns each cursor row into a VideoData holding the file path and a content URI. For example,
     * the row with _ID 42 becomes the base URI with /42 appended. A null or empty cursor gives an
     * empty list, and the cursor is closed in both branches.
     */
    private ArrayList<VideoData> cursorToVideos(Cursor cursor) {
        Uri queryUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            queryUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        ArrayList<VideoData> videos = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            long id;
            String path;
            do {
                // Column 1 is DATA and column 0 is _ID, following the projection order in
                // queryVideos. Rows whose file no longer exists on disk are skipped.
                path = cursor.getString(1);
                if (new File(path).exists()) {
                    id = cursor.getLong(0);
                    VideoData video = new VideoData(path, ContentUris.withAppendedId(queryUri, id));
                    videos.add(video);
                }
            } while (cursor.moveToNext());

            if (cursor != null) cursor.close();
        } else {
            if (cursor != null) cursor.close();
        }
        return videos;
    }

    /**
     * Runs the load off the main thread. The spinner is shown first, the list is filled in the
     * background, and then, back on the main thread, either the grid or the empty view appears.
     */
    private class LoadVideo extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // From Q the list comes from MediaStore by bucket name. Below Q it is the raw contents
            // of the slideshow folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Cursor cursor = queryVideos(MyApplication.MyApp(), "Marriage Slideshow Maker", sortOrder);
                videoslist = cursorToVideos(cursor);
            } else {
                videoslist = new ArrayList<>();

                File f = GeneralValues.GetSlideshow();
                File[] files = f.listFiles();
                // listFiles returns null for a missing or unreadable folder, and the loop guard
                // then leaves the list empty. Every entry is kept with a file: URI, which
                // deleteAPI28 later recognises by its scheme.
                for (int i = 0; files != null && i < files.length; i++) {
                    videoslist.add(new VideoData(files[i].getAbsolutePath(), Uri.fromFile(files[i])));
                }
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // An empty list hides the grid and shows no_data_found in place of an adapter.
                if (videoslist.size() != 0) {
                    mAdapter = new MediaAdapter(videoslist);
                    mRecycleview.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                    mRecycleview.setHasFixedSize(true);
                    mRecycleview.setAdapter(mAdapter);
                    progressbar.setVisibility(View.GONE);
                    no_data_found.setVisibility(View.GONE);
                } else {
                    mRecycleview.setVisibility(View.GONE);
                    progressbar.setVisibility(View.GONE);
                    no_data_found.setVisibility(View.VISIBLE);
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds VideoData items to thumbnail tiles. It keeps the list it was given rather than a copy,
     * and removes entries from it after a successful direct delete.
     */
    public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MyViewHolder> {

        ArrayList<VideoData> video_List;
        /**
         * Set to the tapped item's adapter position just before a system delete request is
         * launched; getPos returns it.
         */
        public int pos = 0;

        public MediaAdapter(ArrayList<VideoData> video_List) {
            this.video_List = video_List;
        }

        int getPos() {
            return pos;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_my_studio, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            // Each tile is half the screen width and square, because 900/900 cancels out. On a
            // 1080 px wide screen a tile is 540 × 540.
            int width = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
            int height = width * 900 / 900;

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            holder.thumb_view.setLayoutParams(params);

            // The thumbnail is loaded from the item's URI, which is a content: URI on Q and later
            // and a file: URI before.
            holder.thumb_view.setImageURI(video_List.get(holder.getAdapterPosition()).VideoUri);

            // A fresh random tint is picked on every bind, so a tile's colour changes whenever it
            // is rebound.
            holder.fl_video_thumb.setBackgroundColor(randomColor());

            holder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share screen opens only from onAdClosed. A loaded ad shows a dialog, and
                    // a failed or shown ad dismisses it. The item's path is read at close time
                    // using the holder's current position.
                    InterstitialUtils.InterstitialKey().Installation(getActivity(), new InterstitialUtils.AdsCallback() {
                        @Override
                        public void onAdFailed() {
                            GeneralValues.DismissDialog();
                        }

                        @Override
                        public void onAdLoaded() {
                            GeneralValues.ShowDialog(getActivity());
                        }

                        @Override
                        public void onAdShow() {
                            GeneralValues.DismissDialog();
                        }

                        @Override
                        public void onAdClosed() {
                            GeneralValues.DismissDialog();

                            Intent intent = new Intent(getActivity(), SlideshowShareActivity.class);
                            intent.putExtra("source_dir_path", video_List.get(holder.getAdapterPosition()).Data);
                            startActivity(intent);
                        }
                    }, true, false);
                }
            });

            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppOpenManager.isShowingAd = false;
                    AppOpenManager.appOpenAd = null;
                    final Dialog d = new Dialog(getActivity());
                    d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    LayoutInflater factory = getLayoutInflater();
                    final View view = factory.inflate(R.layout.dialog_delete_video_photo, null);
                    d.setContentView(view);
                    // Not cancelable, so only the yes or no button closes the dialog.
                    d.setCancelable(false);

                    TextView btn_yes = view.findViewById(R.id.btn_yes);
                    TextView btn_no = view.findViewById(R.id.btn_no);

                    btn_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d.dismiss();
                            try {
                                Uri uri = video_List.get(holder.getAdapterPosition()).VideoUri;
                                // A result of 1 means one file or row was removed; only then is
                                // the item taken out of the list. A result of 0 leaves the list as
                                // it was.
                                if (deleteAPI28(uri, getActivity()) == 1) {

                                    video_List.remove(holder.getAdapterPosition());
                                    notifyItemRemoved(holder.getAdapterPosition());
                                    notifyDataSetChanged();
                                    // When the last item is removed, the empty view is shown over
                                    // the now-empty grid.
                                    if (video_List.isEmpty()) {
                                        no_data_found.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (Exception error) {
                                // If the failure on Q is a RecoverableSecurityException, the user
                                // is asked to approve the delete. Any other exception, on any
                                // release, goes to deleteAPI30. In neither case is the list
                                // changed here.
                                pos = holder.getAdapterPosition();
                                try {
                                    // on Android Q the user grants the delete of an item the app doesn't own
                                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && error instanceof RecoverableSecurityException)
                                        getActivity().startIntentSenderForResult(((RecoverableSecurityException) error).getUserAction().getActionIntent().getIntentSender(),
                                                SLIDESHOW_DELETE_REQUEST_CODE, null, 0, 0, 0, null);
                                    else
                                        deleteAPI30(video_List.get(holder.getAdapterPosition()).VideoUri);
                                } catch (IntentSender.SendIntentException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    btn_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d.dismiss();
                        }
                    });

                    d.show();
                }
            });
        }

        /**
         * A file: URI is deleted through File.delete and the boolean is mapped to 1 or 0. A
         * content: URI goes to ContentResolver.delete, which returns the number of rows removed
         * and may throw a RecoverableSecurityException for media the app does not own.
         */
        public int deleteAPI28(Uri uri, Context context) {
            // below Android Q the items hold file: URIs, which no provider deletes
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
                return new File(uri.getPath()).delete() ? 1 : 0;
            ContentResolver resolver = context.getContentResolver();
            return resolver.delete(uri, null, null);
        }

        /**
         * Wraps the single URI in a list and asks MediaStore for a delete-confirmation
         * PendingIntent. The video is removed only if the user confirms in the system dialog, and
         * this method does not touch the adapter list.
         */
        private void deleteAPI30(Uri uri) throws IntentSender.SendIntentException {
            ContentResolver resolver = getActivity().getContentResolver();
            try {
                ArrayList<Uri> urilist = new ArrayList<>();
                Collections.addAll(urilist, uri);
                PendingIntent pendingIntent = MediaStore.createDeleteRequest(resolver, urilist);
                getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), SLIDESHOW_DELETE_REQUEST_CODE,
                        null, 0, 0, 0, null);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        }

        /**
         * Averages each channel of white (255) with a random value from 0 to 255, so every channel
         * falls between 127 and 255. For example, a random value of 101 gives (255 + 101) / 2 =
         * 178.
         */
        public int randomColor() {

            int iBack = Color.WHITE;
            int red = Color.red(iBack);
            int green = Color.green(iBack);
            int blue = Color.blue(iBack);

            Random rand = new Random();

            red = (red + rand.nextInt(256)) / 2;
            green = (green + rand.nextInt(256)) / 2;
            blue = (blue + rand.nextInt(256)) / 2;
            // An alpha of 50 out of 255 makes the colour a faint pastel behind the thumbnail.
            return Color.argb(50, red, green, blue);
        }

        @Override
        public int getItemCount() {
            return video_List.size();
        }

        /**
         * Caches the thumbnail, its frame and the delete button of one grid tile.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            public SimpleDraweeView thumb_view;
            public FrameLayout fl_video_thumb;
            public LottieAnimationView iv_delete;

            public MyViewHolder(View itemView) {
                super(itemView);
                thumb_view = itemView.findViewById(R.id.thumb_view);
                fl_video_thumb = itemView.findViewById(R.id.fl_video_thumb);
                iv_delete = itemView.findViewById(R.id.iv_delete);

            }
        }
    }
}
