/*
 * Shows the app's saved frame photos in a swipeable pager and lets the user share the photo on
 * screen. onCreate starts the LoadVideo background task, which fills photoslist. On Android Q and
 * later it queries the media store for the "Marriage Photo Frame" bucket; on older versions it
 * lists the folder returned by GeneralValues.GetPhoto(). When loading finishes, the list goes to
 * ImageAdapter and the pager opens at GeneralValues.imagepostion. That static index is seeded from
 * the "position" extra, updated as pages change, and read by the share button to pick the file.
 */
package com.valrelin.marriagevideomaker.photoframe;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.valrelin.marriagevideomaker.AppOpenManager;
import com.valrelin.marriagevideomaker.BuildConfig;
import com.valrelin.marriagevideomaker.GeneralValues;
import com.valrelin.marriagevideomaker.PhotoData;
import com.valrelin.marriagevideomaker.R;

import java.io.File;
import java.util.ArrayList;

public class PreviewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Sort mode passed to queryBucketImages: 3, set by the constructor, is newest first; 2 is
     * oldest first; 1 is title descending; any other value is title ascending.
     */
    public int sortOrder;
    ViewPager pager;
    LinearLayout no_data_found;
    public ProgressBar progressbar;
    /**
     * Starts empty so a share tap before loading finishes does nothing; the background task
     * replaces the whole list rather than appending to it.
     */
    ArrayList<PhotoData> photoslist = new ArrayList<>();

    public PreviewActivity() {
        this.sortOrder = 3;
    }

    ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Records the visible page so the share button sends the photo the user is looking at.
        public void onPageSelected(int imagepostion) {
            GeneralValues.imagepostion = imagepostion;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_photo_share_activity);
        FrameLayout mAdContainerView = findViewById(R.id.ll_banner_adview);
        // Posting defers the banner load to a later pass of the UI thread instead of running it
        // inside onCreate.
        mAdContainerView.post(new Runnable() {
            @Override
            public void run() {
                GeneralValues.loadBanner(PreviewActivity.this,mAdContainerView);
            }
        });
        // Only overwritten when extras exist; a missing "position" key gives 0, and with no extras
        // at all the previously stored index is kept.
        if (getIntent().getExtras() != null) {
            GeneralValues.imagepostion = getIntent().getIntExtra("position", 0);
        }
        this.pager = findViewById(R.id.pager);
        this.no_data_found = findViewById(R.id.no_data_found);
        this.progressbar = findViewById(R.id.progressbar);
        // Must come after the view lookups, because execute() runs onPreExecute at once on this
        // thread and it touches progressbar.
        new LoadVideo().execute("");
        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        findViewById(R.id.top_bar_share_button).setOnClickListener(this);
    }


    public void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
    }


    /**
     * Query all the images for a bucket denoted by its name
     *
     * @param context    context
     * @param bucketName name of the bucket
     * @param sortType   sort type of the returned result
     * @return a cursor represent images been queried
     */
    private Cursor queryBucketImages(Context context, String bucketName, int sortType) {

        System.gc();

        String sortString;
        // The Audio and Video constants resolve to the shared media column names, so they are
        // valid on the image table; for example, sortType 3 yields "date_added DESC".
        switch (sortType) {
            case 3:
                sortString = MediaStore.Audio.Media.DATE_ADDED + " DESC";
                break;
            case 2:
                sortString = MediaStore.Video.Media.DATE_ADDED + " ASC";
                break;
            case 1:
                sortString = MediaStore.Audio.Media.TITLE + " DESC";
                break;
            default:
                sortString = MediaStore.Audio.Media.TITLE;
                break;
        }

        final Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // The order is relied on by cursorToPhotoList, which reads column 0 as the row id and
        // column 1 as the file path.
        final String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA
        };
        // The bucket name is bound as an argument and must match exactly.
        final String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?";
        final String[] selectionArgs = {
                bucketName
        };
        return context.getContentResolver().query(uri,projection, selection, selectionArgs, sortString);
    }

    /**
     * Build a list of photos from a given cursor and close the cursor
     *
     * @param cursor the cursor create by {@link #queryBucketImages(Context, String, int)}
     * @return list of photos
     */
    private ArrayList<PhotoData> cursorToPhotoList(Cursor cursor) {

        final Uri contentUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        ArrayList<PhotoData> ids = new ArrayList<>();
        // A null cursor or one with no rows gives an empty list, and a non-null cursor is still
        // closed.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            return ids;
        }
        do {
            // Rows whose file is no longer on disk are skipped; the content URI is the collection
            // URI with the row id appended, e.g. id 42 becomes ".../42".
            if (new File(cursor.getString(1)).exists())
                ids.add(new PhotoData(cursor.getString(1),ContentUris.withAppendedId(contentUri, cursor.getLong(0))));
        } while (cursor.moveToNext());
        if (cursor != null) {
            cursor.close();
        }
        return ids;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back_button:
                onBackPressed();
                return;
            case R.id.top_bar_share_button:
                // nothing to share before the photos are loaded or when there are none
                if (photoslist.isEmpty()) {
                    return;
                }
                // Uses the page index kept by the page listener to choose which file to share.
                File file = new File(photoslist.get(GeneralValues.imagepostion).Data);
                AppOpenManager.isShowingAd = false;
                AppOpenManager.appOpenAd = null;
                try {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    // Below Nougat a file URI is passed directly; from Nougat on, file URIs handed
                    // to other apps throw, so a FileProvider content URI is built under the
                    // authority applicationId + ".provider".
                    Uri screenshotUri = (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) ? Uri.fromFile(file) : FileProvider.getUriForFile(this, BuildConfig.APPLICATION_ID + ".provider", file);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, GeneralValues.share_string + " " + GeneralValues.package_name);
                    startActivity(Intent.createChooser(shareIntent, "Share"));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Each page is a plain ImageView created on demand and returned as the page key, which is why
     * isViewFromObject compares the view with the object directly. saveState returns null, so the
     * pager keeps no adapter state across recreation.
     */
    private static class ImageAdapter extends PagerAdapter {
        private ArrayList<PhotoData> mPhotoDatas;
        private Context mContext;

        ImageAdapter(Context context, ArrayList<PhotoData> photoDataList) {
            this.mPhotoDatas = photoDataList;
            this.mContext = context;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return this.mPhotoDatas.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView mImageView = new ImageView(container.getContext());
            // Glide loads from the file path asynchronously, so the page appears before its bitmap
            // arrives.
            Glide.with(mContext).load(mPhotoDatas.get(position).Data).into(mImageView);
            container.addView(mImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return mImageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    /**
     * doInBackground runs off the main thread and reassigns photoslist; onPreExecute and
     * onPostExecute run on the main thread and handle all view changes.
     */
    private class LoadVideo extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String... params) {
            // Android Q (SDK_INT = 29)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                photoslist = cursorToPhotoList(queryBucketImages(PreviewActivity.this, "Marriage Photo Frame",
                        sortOrder));
            }else {
                photoslist = new ArrayList<>();
                // Pre-Q, every file in the folder is taken as-is, with no type filter or sort; a
                // missing folder makes listFiles return null, which the loop condition turns into
                // an empty list.
                File[] listFile = GeneralValues.GetPhoto().listFiles();
                for (int i = 0; listFile != null && i < listFile.length; i++) {
                    photoslist.add(new PhotoData(listFile[i].getAbsolutePath(),Uri.fromFile(listFile[i])));
                }
            }
            return "Executed";
        }

        protected void onPostExecute(String result) {
            // A non-empty list shows the pager; an empty one hides it and shows the no-data view,
            // and the progress bar is hidden in both cases.
            if (photoslist.size() != 0) {
                pager.setAdapter(new ImageAdapter(PreviewActivity.this, photoslist));
                pager.setCurrentItem(GeneralValues.imagepostion);
                // The listener is attached after the initial setCurrentItem, so the saved index is
                // not rewritten by that first jump.
                pager.setOnPageChangeListener(myOnPageChangeListener);
                pager.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.GONE);
                no_data_found.setVisibility(View.GONE);
                return;
            }
            pager.setVisibility(View.GONE);
            progressbar.setVisibility(View.GONE);
            no_data_found.setVisibility(View.VISIBLE);
        }
    }
}
