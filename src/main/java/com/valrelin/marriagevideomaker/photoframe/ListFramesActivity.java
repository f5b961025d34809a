/*
 * Shows the photo frame categories (Square, Portrait and Landscape) as three pages, then turns a
 * picked photo into a cropped bitmap and opens the frame editor. Tab taps switch the pages, and
 * each switch restyles the tab row. A category page picks a frame, sets the static frame_dir_path
 * and opens the gallery through the static easyImage. Both statics are read here later, so
 * onCreate must have run first. onActivityResult sends the first picked image to uCrop, decodes
 * the crop into MyApplication.MainBitmap under "CropBitmap", runs an interstitial ad flow, and
 * launches PhotoFrameActivity with frame_dir_path only when that ad flow reports closed.
 */
package com.valrelin.marriagevideomaker.photoframe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.valrelin.marriagevideomaker.GeneralValues;
import com.valrelin.marriagevideomaker.InterstitialUtils;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;
import com.valrelin.marriagevideomaker.templatevideomaker.Util;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

public class ListFramesActivity extends AppCompatActivity implements View.OnClickListener {

    public LinearLayout mBannerAdView;
    public TextView top_bar_title_text;
    LinearLayout ll_square_back, ll_landscape_back, ll_portrait_back;
    ImageView img_square, img_landscape, img_portrait;
    TextView txt_square, txt_landscape, txt_portrait;

    ViewPager2 viewpager;
    SlidePagerAdapter slidePagerAdapter;
    /**
     * Shared with the category fragments, which call openGallery on it. It is replaced on every
     * onCreate of this activity, so it is null until the first one.
     */
    public static EasyImage easyImage;
    /**
     * Folder of the chosen frame, written by a category fragment before it opens the gallery and
     * passed to PhotoFrameActivity as the "frame_path" extra.
     */
    public static String frame_dir_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_list_activity);

        final FrameLayout mAdContainerView = findViewById(R.id.ll_banner_adview);
        // Queued with post so the banner loads on a later pass of the main thread, once the
        // container is attached to the window.
        mAdContainerView.post(new Runnable() {
            @Override
            public void run() {
                GeneralValues.loadBanner(ListFramesActivity.this, mAdContainerView);
            }
        });

        top_bar_title_text = findViewById(R.id.top_bar_title_text);

        findViewById(R.id.ll_square).setOnClickListener(this);
        findViewById(R.id.ll_portrait).setOnClickListener(this);
        findViewById(R.id.ll_landscape).setOnClickListener(this);
        findViewById(R.id.top_bar_back_button).setOnClickListener(this);

        img_square = findViewById(R.id.img_square);
        img_portrait = findViewById(R.id.img_portrait);
        img_landscape = findViewById(R.id.img_landscape);
        txt_square = findViewById(R.id.txt_square);
        txt_portrait = findViewById(R.id.txt_portrait);
        txt_landscape = findViewById(R.id.txt_landscape);
        ll_square_back = findViewById(R.id.ll_square_back);
        ll_portrait_back = findViewById(R.id.ll_portrait_back);
        ll_landscape_back = findViewById(R.id.ll_landscape_back);

        viewpager = findViewById(R.id.viewpager);
        // Swiping is off, so pages change only through the tab taps handled in onClick.
        viewpager.setUserInputEnabled(false);
        slidePagerAdapter = new SlidePagerAdapter(this);
        // The order of these three calls fixes the page positions 0, 1 and 2 that onClick and
        // onPageSelected both hard-code.
        slidePagerAdapter.AddFragment(new Square(), "Square");
        slidePagerAdapter.AddFragment(new Portrait(), "Portrait");
        slidePagerAdapter.AddFragment(new Landscape(), "Landscape");
        viewpager.setAdapter(slidePagerAdapter);
        viewpager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Positions above 2 match no branch and leave the tab row unchanged.
                if (position == 0) {
                    highlightTab(img_square, txt_square, ll_square_back);
                } else if (position == 1) {
                    highlightTab(img_portrait, txt_portrait, ll_portrait_back);
                } else if (position == 2) {
                    highlightTab(img_landscape, txt_landscape, ll_landscape_back);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        // Picked images are not copied into the public gallery. Several may be picked, but
        // onActivityResult uses only the first.
        easyImage = new EasyImage.Builder(this)
                .setCopyImagesToPublicGalleryFolder(false)
                .setFolderName("EasyImage sample").allowMultiple(true)
                .build();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * First resets every tab to the unselected look: accent tint, hidden label and no background.
     * Then it gives the chosen tab the selected background, shows its label and tints its icon
     * white. Only img may be null; txt and ll_back must be non-null.
     */
    public void highlightTab(ImageView img, TextView txt, LinearLayout ll_back) {

        ll_square_back.setBackground(getResources().getDrawable(R.drawable.home_selected_drawable));

        img_square.setColorFilter(getResources().getColor(R.color.colorAccent1));
        img_portrait.setColorFilter(getResources().getColor(R.color.colorAccent1));
        img_landscape.setColorFilter(getResources().getColor(R.color.colorAccent1));

        txt_square.setVisibility(View.GONE);
        txt_portrait.setVisibility(View.GONE);
        txt_landscape.setVisibility(View.GONE);

        ll_square_back.setBackground(null);
        ll_portrait_back.setBackground(null);
        ll_landscape_back.setBackground(null);

        ll_back.setBackground(getResources().getDrawable(R.drawable.home_selected_drawable));
        txt.setVisibility(View.VISIBLE);

        if (img != null) {
            img.setColorFilter(getResources().getColor(R.color.whites));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Pages are selected by index, and the page change callback then restyles the tabs. The
        // back button behaves like the system back key.
        int id = view.getId();
        if (id == R.id.ll_square) {
            viewpager.setCurrentItem(0);
        } else if (id == R.id.ll_portrait) {
            viewpager.setCurrentItem(1);
        } else if (id == R.id.ll_landscape) {
            viewpager.setCurrentItem(2);
        } else if (id == R.id.top_bar_back_button) {
            onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is offered to EasyImage first, then checked below for a uCrop result, so
        // one override serves both the picker and the cropper.
        easyImage.handleActivityResult(requestCode, resultCode, data, this, new EasyImage.Callbacks() {
            @Override
            public void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source) {
                // Only the first picked file is cropped. The crop is always written to the same
                // cache file, "SampleCropImage", so each crop overwrites the last.
                if (imageFiles.length > 0) {
                    UCrop.of(Uri.fromFile(new File(imageFiles[0].getFile().toString())),
                                    Uri.fromFile(new File(getCacheDir(), "SampleCropImage")))
                            .withOptions(getOptions())
                            .start(ListFramesActivity.this);
                } else {
                    Toast.makeText(ListFramesActivity.this, "Not Found", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onImagePickerError(Throwable error, MediaSource source) {
                error.printStackTrace();
            }

            @Override
            public void onCanceled(MediaSource source) {

            }
        });

        // A cancelled or failed crop, or a result with no data or no output URI, ends here
        // silently.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    if (UCrop.getOutput(data) != null) {
                        int ww;
                        // The size passed to the decoder is 720 on a low-memory device and 1080
                        // otherwise.
                        if (Util.isLowMemoryDevice(ListFramesActivity.this)) {
                            ww = 720;
                        } else {
                            ww = 1080;
                        }
                        final Bitmap cropBitmap = Util.CreateURIBitmap(ListFramesActivity.this, UCrop.getOutput(data), ww, false);
                        // A null or already recycled bitmap stops the flow, and the editor is not
                        // opened.
                        if (cropBitmap != null && !cropBitmap.isRecycled()) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Stored before the ad runs, so the bitmap is already in the
                                    // shared map when PhotoFrameActivity starts from onAdClosed.
                                    MyApplication.MainBitmap.put("CropBitmap", cropBitmap);
                                    // The loading dialog is shown when the ad loads and dismissed
                                    // when the ad fails, shows or closes. Navigation happens only
                                    // in onAdClosed, so if that callback never fires the editor is
                                    // not opened.
                                    InterstitialUtils.InterstitialKey().Installation(ListFramesActivity.this, new InterstitialUtils.AdsCallback() {
                                        @Override
                                        public void onAdFailed() {
                                            GeneralValues.DismissDialog();
                                        }

                                        @Override
                                        public void onAdLoaded() {
                                            GeneralValues.ShowDialog(ListFramesActivity.this);
                                        }

                                        @Override
                                        public void onAdShow() {
                                            GeneralValues.DismissDialog();
                                        }

                                        @Override
                                        public void onAdClosed() {
                                            GeneralValues.DismissDialog();
                                            Intent frame = new Intent(ListFramesActivity.this, PhotoFrameActivity.class);
                                            // Passes the folder that the category fragment set
                                            // just before it opened the gallery.
                                            frame.putExtra("frame_path", frame_dir_path);
                                            startActivity(frame);
                                        }
                                    }, true, false);
                                }
                            });
                        }
                    }

                } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
                    // Exceptions from decoding or the ad call are only printed, so the user stays
                    // on this screen.
                    indexOutOfBoundsException.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Themes the crop screen with the app's accent and primary colours.
     */
    private UCrop.Options getOptions() {
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(getResources().getColor(R.color.colorAccent1));
        options.setStatusBarColor(getResources().getColor(R.color.colorAccent1));
        options.setRootViewBackgroundColor(getResources().getColor(R.color.colorPrimary));
        return options;
    }

    /**
     * Fragment instances are built once in onCreate and handed back as they are. Position 0 always
     * returns the Square fragment, 1 the Portrait fragment and 2 the Landscape fragment.
     */
    private class SlidePagerAdapter extends FragmentStateAdapter {
        private final List<Fragment> list_fragment = new ArrayList<>();
        private final List<String> list_fragment_name = new ArrayList<>();

        public SlidePagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        public void AddFragment(Fragment fragment, String title) {
            list_fragment.add(fragment);
            list_fragment_name.add(title);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // The position must be below the number of added fragments, or get throws
            // IndexOutOfBoundsException.
            return list_fragment.get(position);
        }

        @Override
        public int getItemCount() {
            return list_fragment.size();
        }

    }
}
