/*
 * Shows a bitmap taken from the application's store under the key "Effect" in an OpenGL view, and
 * lists the effect configs in one horizontal row. Tapping a config shows a blocking dialog,
 * applies that config to the view, then dismisses the dialog. The next button reads the filtered
 * result on the GL thread, stores it back under "Effect", returns RESULT_OK and finishes. Assets
 * named by a filter config are loaded by the native library through the image-loading callback.
 */
package com.valrelin.marriagevideomaker.photoeditor.effect;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.valrelin.marriagevideomaker.MyApplication;
import com.valrelin.marriagevideomaker.R;

import java.io.IOException;
import java.io.InputStream;

import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.ImageGLSurfaceView;

public class EffectActivity  extends AppCompatActivity implements View.OnClickListener, EffectAdapter.EffectInterface {

    public Bitmap effectbitmap;


    ImageGLSurfaceView glImageview;
    private AdView mAdView;
    EffectAdapter effectAdapter;
    public int frame_position = 0;


    private Dialog dialog;

    /**
     * The native filter library calls this to fetch images by asset path; if the asset cannot be
     * opened it gets null.
     */
    public CGENativeLibrary.LoadImageCallback mLoadImageCallback = new CGENativeLibrary.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String name, Object arg) {
            AssetManager am = getAssets();
            InputStream is = null;
            try {
                is = am.open(name);
            } catch (IOException e) {
                return null;
            }

            // decodeStream returns null for data it cannot decode, and that null is passed to the
            // library unchanged.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        // Recycles the bitmap once the library reports it loaded, so its pixel memory is released;
        // nothing may use it after this.
        @Override
        public void loadImageOK(Bitmap bmp, Object arg) {
            bmp.recycle();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_effect_activity);

        // Registered before any filter config is applied, so configs that name asset images can
        // load them.
        CGENativeLibrary.setLoadImageCallback(mLoadImageCallback, null);
        effectbitmap = MyApplication.MyApp().GetBitmap("Effect");
        glImageview = findViewById(R.id.glImageview);
        glImageview.setSurfaceCreatedCallback(new ImageGLSurfaceView.OnSurfaceCreatedCallback() {
            @Override
            public void surfaceCreated() {
                // The bitmap is set only once the GL surface exists, since uploading it needs a
                // live GL context.
                glImageview.setImageBitmap(effectbitmap);
            }
        });
        glImageview.setZOrderOnTop(true);
        glImageview.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);

        RecyclerView rvEffectView = findViewById(R.id.rvEffectView);
        rvEffectView.setLayoutManager(new GridLayoutManager(EffectActivity.this, 1,
                GridLayoutManager.HORIZONTAL, false));
        rvEffectView.setItemAnimator(new DefaultItemAnimator());
        // The activity is both the adapter's context and its click listener, and adapter positions
        // index EFFECT_CONFIGS.
        effectAdapter = new EffectAdapter(EffectActivity.this, EffectActivity.this, EffectGeneralValues.EFFECT_CONFIGS);
        rvEffectView.setAdapter(effectAdapter);

        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        findViewById(R.id.top_bar_next_button).setOnClickListener(this);


        dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_save, null);
        dialog.setContentView(dialogView);
        // Not cancelable, so the user cannot dismiss it while a filter is being applied.
        dialog.setCancelable(false);
    }


    private FrameLayout adContainerView;

    private void loadBanner() {
        mAdView = new AdView(this);
        // The ad unit ID is read from remote config under the key "BannerAd".
        mAdView.setAdUnitId( MyApplication.MyApp().firebaseRemoteConfig.getString("BannerAd"));
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);
        AdSize adSize = getAdSize();
        mAdView.setAdSize(adSize);
        AdRequest adRequest =
                new AdRequest.Builder().build();


        mAdView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();
        // Width is 0 before the container is laid out, so the screen width is used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to dp; for example, 1080 px at density 2.75 gives 392 dp.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.top_bar_back_button) {
            onBackPressed();
        } else if (id == R.id.top_bar_next_button) {
            // queueEvent runs on the GL thread, where the result bitmap can be read from the GL
            // context; the result is set and the activity finished from there.
            glImageview.queueEvent(new Runnable() {
                @Override
                public void run() {
                    MyApplication.MainBitmap.put("Effect", glImageview.getImageHandler().getResultBitmap());


                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);

                    finish();

                }
            });
        }
    }

    public void onStart() {
        super.onStart();

    }

    @Override
    public void OnEffectClick(final int pos) {
        dialog.show();
        // Posting lets the dialog show before the filter is applied; pos is always a valid index
        // because the adapter was built from the same array.
        glImageview.post(new Runnable() {
            @Override
            public void run() {
                glImageview.setFilterWithConfig(EffectGeneralValues.EFFECT_CONFIGS[pos]);
                dialog.dismiss();
            }
        });
    }

}
