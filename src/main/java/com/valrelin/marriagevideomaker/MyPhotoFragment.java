/*
 * Shows the photos saved in the "Marriage Photo Frame" album as a two-column staggered grid, and
 * lets the user preview or delete each one. onCreateView measures the screen and starts LoadVideo,
 * which builds photolist off the main thread: from a MediaStore query on Android Q and above, and
 * from the files in GeneralValues.GetPhoto() below it. Each photo's bitmap is scaled into
 * layoutWidth x layoutHeight only to record its width and height, which MediaAdapter later uses
 * for the thumbnail's aspect ratio. Deletes try a direct delete first. If that throws, they fall
 * back to a system consent request sent with PHOTO_DELETE_REQUEST_CODE.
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
import android.graphics.Bitmap;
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
import com.valrelin.marriagevideomaker.photoframe.PreviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class MyPhotoFragment extends Fragment {
    private RecyclerView mRecycleview;
    public LinearLayout no_data_found;
    public MediaAdapter mAdapter;
    public LottieAnimationView progressbar;
    /**
     * Read only by the Android Q and above query; 3 selects DATE_ADDED DESC in queryBucketPhotos,
     * so the newest photos come first.
     */
    public int sortOrder = 3;
    /**
     * Both consent paths start their request through getActivity(), so the result for this code
     * goes to the hosting activity rather than to this fragment.
     */
    public int PHOTO_DELETE_REQUEST_CODE = 300;
    /**
     * Replaced as a whole on the background thread and read in onPostExecute on the main thread;
     * MediaAdapter keeps this same reference, so its removals change this list.
     */
    public ArrayList<PhotoData> photolist = new ArrayList<>();


    /**
     * The box every photo is scaled into before its dimensions are stored.
     */
    public int layoutHeight, layoutWidth;

    public int displayHeight;
    public int displayWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.studio_fragment_my_video, container, false);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        displayHeight = displayMetrics.heightPixels;
        displayWidth = displayMetrics.widthPixels;

        // Takes twice the fivezero dimension off the screen height; for example, a 2000 px screen
        // with that dimension at 150 px gives 1700.
        layoutHeight = displayHeight - (Math.round(getResources().getDimension(R.dimen.fivezero)) + Math.round(getResources().getDimension(R.dimen.fivezero)));
        layoutWidth = displayWidth;

        mRecycleview = view.findViewById(R.id.mRecycleview);
        progressbar = view.findViewById(R.id.progressbar);
        // no_data_found is looked up after the task starts; onPostExecute is posted to the main
        // thread, which is still running this method, so the view is assigned before it is used.
        new LoadVideo().execute("");


        no_data_found = view.findViewById(R.id.no_data_found);




        return view;
    }


    /**
     * Fills photolist in doInBackground, then shows either the grid or the empty view in
     * onPostExecute.
     */
    private class LoadVideo extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Cursor cur = queryBucketPhotos(MyApplication.MyApp(), "Marriage Photo Frame", sortOrder);
                photolist = buildPhotoList(cur);


            } else {
                photolist = new ArrayList<>();
                File folder = GeneralValues.GetPhoto();
                File[] listOfFiles = folder.listFiles();
                // listFiles() returns null when the folder is missing or unreadable; the loop then
                // adds nothing, and the empty view is shown.
                for (int i = 0; listOfFiles != null && i < listOfFiles.length; i++) {

                    // The full bitmap is decoded and scaled only to read its fitted size; the
                    // bitmap itself isn't stored.
                    Bitmap bmp = GeneralValues.scaleBitmapToFit(GeneralValues.CreateFilePathBitmap(listOfFiles[i].getAbsolutePath(), -1), layoutWidth, layoutHeight);
                    photolist.add(new PhotoData(listOfFiles[i].getAbsolutePath(), Uri.fromFile(listOfFiles[i]), bmp.getWidth(), bmp.getHeight()));

                }

            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (photolist.size() != 0) {
                    mAdapter = new MediaAdapter(photolist);
                    // Two vertical columns, matching the half-screen thumbnail width set in
                    // onBindViewHolder.
                    mRecycleview.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                    mRecycleview.setHasFixedSize(true);
                    mRecycleview.setAdapter(mAdapter);
                    progressbar.setVisibility(View.GONE);
                    no_data_found.setVisibility(View.GONE);
                } else {
                    // With no photos, the grid is hidden and only the empty-data layout stays
                    // visible.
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

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the loading animation shows for
            // the whole scan.
            progressbar.setVisibility(View.VISIBLE);


        }

    }


    /**
     * Builds a MediaStore query for images whose bucket display name equals bucketName. sortOrder
     * values 0 to 3 choose title or date added, in either direction, and any other value falls
     * back to ascending title.
     */
    private Cursor queryBucketPhotos(Context context, String bucketName, int sortOrder) {
        System.gc();

        String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?";

        String sortorder;
        switch (sortOrder) {
            case 0:
                sortorder = MediaStore.Images.Media.TITLE;
                break;
            case 1:
                sortorder = MediaStore.Images.Media.TITLE + " DESC";
                break;
            case 2:
                sortorder = MediaStore.Images.Media.DATE_ADDED + " ASC";
                break;
            case 3:
                sortorder = MediaStore.Images.Media.DATE_ADDED + " DESC";
                break;
            default:
                sortorder = MediaStore.Images.Media.TITLE;
                break;
        }


        Uri contentUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }


        ContentResolver cr = context.getContentResolver();


        // The column order matters: buildPhotoList reads index 0 as _ID and index 1 as DATA.
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.WIDTH};

        String[] args = {bucketName};

        // The resolver may return null; buildPhotoList accepts a null cursor and returns an empty
        // list.
        return cr.query(contentUri, projection, selection, args, sortorder);
    }

    /**
     * Turns each cursor row into a PhotoData holding its file path, a content URI built from its
     * _ID, and its fitted width and height. The cursor is closed on every non-null path.
     */
    private ArrayList<PhotoData> buildPhotoList(Cursor cursor) {

        Uri contentUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        ArrayList<PhotoData> arrayList = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                File imgFile = new File(cursor.getString(1));
                // Rows whose file no longer exists on disk are skipped, so the grid shows only
                // files that can be read.
                if (imgFile.exists()) {


                    Bitmap bmp = GeneralValues.scaleBitmapToFit(GeneralValues.CreateFilePathBitmap(cursor.getString(1), -1), layoutWidth, layoutHeight);
                    arrayList.add(new PhotoData(cursor.getString(1), ContentUris.withAppendedId(contentUri, cursor.getLong(0)), bmp.getWidth(), bmp.getHeight()));

                }

            } while (cursor.moveToNext());

            if (cursor != null) {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return arrayList;
    }


    /**
     * Backs the grid with the list it is given. It is not a copy, so deleting here also shrinks
     * the fragment's photolist.
     */
    public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MyViewHolder> {
        ArrayList<PhotoData> photo_list;


        public class MyViewHolder extends RecyclerView.ViewHolder {
            public SimpleDraweeView thumb_view;
            public LottieAnimationView iv_delete;
            public FrameLayout fl_video_thumb;

            public MyViewHolder(View view) {
                super(view);
                thumb_view = view.findViewById(R.id.thumb_view);

                fl_video_thumb = view.findViewById(R.id.fl_video_thumb);
                iv_delete = view.findViewById(R.id.iv_delete);

            }
        }


        public MediaAdapter(ArrayList<PhotoData> photo_list) {
            this.photo_list = photo_list;
        }

        /**
         * Set just before a consent request is started, recording which item the system's decision
         * refers to; getPos returns it.
         */
        public int pos = 0;

        int getPos() {
            return pos;
        }

        @Override
        public MediaAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, final int position) {


            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_my_studio, parent, false);
            return new MediaAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MediaAdapter.MyViewHolder holder, int position) {


            // Each thumbnail is half the screen wide, and its height keeps the photo's ratio:
            // width 540 with a 1000x1500 photo gives 540*1500/1000 = 810. Multiplying before
            // dividing keeps the integer result exact.
            final int dimen = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
            FrameLayout.LayoutParams param_thumb = new FrameLayout.LayoutParams(dimen, (dimen * photo_list.get(holder.getAdapterPosition()).Height / photo_list.get(holder.getAdapterPosition()).Width));
            holder.thumb_view.setLayoutParams(param_thumb);
            holder.thumb_view.setImageURI(photo_list.get(holder.getAdapterPosition()).ImageVideoUri);

            // A new random tint is drawn on every bind, so an item's color can change when it is
            // recycled.
            holder.fl_video_thumb.setBackgroundColor(randomOverlayColor());

            holder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Show an interstitial first; the preview opens once the ad is closed
                    InterstitialUtils.InterstitialKey().Installation(getActivity(), new InterstitialUtils.AdsCallback() {
                        @Override
                        public void onAdFailed() {
                            // On failure only the dialog is dismissed; the preview opens only from
                            // onAdClosed.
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
                            Intent intent10 = new Intent(getActivity(), PreviewActivity.class);
                            // PreviewActivity receives the item's adapter position at the moment
                            // the ad closes.
                            intent10.putExtra("position", holder.getAdapterPosition());
                            startActivity(intent10);
                        }
                    }, true, false);
                }
            });

            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets the static AppOpenManager state before the delete dialog opens.
                    AppOpenManager.isShowingAd =  false;
                    AppOpenManager.appOpenAd = null;
                    final Dialog dialog = new Dialog(getActivity());
                    // A transparent window background lets the inflated layout supply the dialog's
                    // visible shape.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    LayoutInflater inflater = getLayoutInflater();
                    final View view11 = inflater.inflate(R.layout.dialog_delete_video_photo, null);
                    dialog.setContentView(view11);

                    TextView txt_titel = view11.findViewById(R.id.text_title);
                    txt_titel.setText("Do you want to delete photo?");
                    TextView btn_yes = view11.findViewById(R.id.btn_yes);
                    TextView btn_no = view11.findViewById(R.id.btn_no);
                    btn_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();

                            try {
                                // deleteAPI28 returns the deleted row count, or 1 or 0 for files;
                                // only exactly 1 removes the item from the grid.
                                int val = deleteAPI28(photo_list.get(holder.getAdapterPosition()).ImageVideoUri, getActivity());
                                if (val == 1) {
                                    photo_list.remove(holder.getAdapterPosition());
                                    notifyItemRemoved(holder.getAdapterPosition());
                                    notifyDataSetChanged();
                                    // Once the last photo is gone, the empty-data layout is shown
                                    // again.
                                    if (photo_list.isEmpty()) {
                                        no_data_found.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (Exception e) {
                                // Recorded before either consent request starts, because the list
                                // is not changed until the user answers.
                                pos = holder.getAdapterPosition();
                                try {
                                    // on Android Q the user grants the delete of an item the app doesn't own
                                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && e instanceof RecoverableSecurityException)
                                        getActivity().startIntentSenderForResult(((RecoverableSecurityException) e).getUserAction().getActionIntent().getIntentSender(),
                                                PHOTO_DELETE_REQUEST_CODE, null, 0, 0, 0, null);
                                    else
                                        deleteAPI30(photo_list.get(holder.getAdapterPosition()).ImageVideoUri);
                                } catch (IntentSender.SendIntentException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    });
                    btn_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });

        }


        /**
         * Deletes a file: URI directly from disk and any other URI through the ContentResolver,
         * returning rows deleted. On Android Q, deleting media the app doesn't own can throw
         * RecoverableSecurityException, which the caller catches.
         */
        public int deleteAPI28(Uri uri, Context context) {
            // below Android Q the items hold file: URIs, which no provider deletes
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
                return new File(uri.getPath()).delete() ? 1 : 0;

            return context.getContentResolver().delete(uri, null, null);
        }

        /**
         * Asks the system, through MediaStore.createDeleteRequest, to confirm deleting the single
         * URI; the list isn't changed here. On platforms without that method, the
         * NoSuchMethodError is caught and printed.
         */
        private void deleteAPI30(Uri contentUri) throws IntentSender.SendIntentException {
            ContentResolver contentResolver = getActivity().getContentResolver();
            try {
                ArrayList<Uri> collection = new ArrayList<>();
                Collections.addAll(collection, contentUri);

                PendingIntent pendingIntent = MediaStore.createDeleteRequest(contentResolver, collection);
                getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), PHOTO_DELETE_REQUEST_CODE, null, 0, 0, 0, null);

            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        }


        /**
         * Averages a random channel with white's 255, so each channel falls between 127 and 255; a
         * random 100 gives (255+100)/2 = 177. Alpha 50 out of 255 keeps the tint faint.
         */
        public int randomOverlayColor() {
            int r = Color.red(Color.WHITE);
            int g = Color.green(Color.WHITE);
            int b = Color.blue(Color.WHITE);
            Random generator = new Random();
            return Color.argb(50, (r + generator.nextInt(256)) / 2, (g + generator.nextInt(256)) / 2, (b + generator.nextInt(256)) / 2);
        }


        @Override
        public int getItemCount() {
            // Tracks the shared list directly, so removals show up in the count at once.
            return photo_list.size();
        }
    }


}
