/*
 * Serves as the home screen: it counts app launches in shared preferences, loads the shared
 * typeface, sizes a square header frame, requests a native ad, and routes eight buttons through
 * one click handler. Four feature buttons and the saved-videos button go through an interstitial
 * request whose callbacks show and dismiss a progress dialog and open the target screen when the
 * ad is closed. Rate, share and the external-app button instead reset AppOpenManager's static ad
 * state and hand off to another app. Back press is replaced by a rating dialog whose buttons
 * either open the store listing or close the whole task.
 */
package com.valrelin.marriagevideomaker;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.valrelin.marriagevideomaker.message.CategoryActivity;
import com.valrelin.marriagevideomaker.photoframe.ListFramesActivity;
import com.valrelin.marriagevideomaker.slideshow.activity.SelectImageActivity;
import com.valrelin.marriagevideomaker.slideshow.utils.AppUtils;
import com.valrelin.marriagevideomaker.slideshow.utils.SharedPrefs;
import com.valrelin.marriagevideomaker.templatevideomaker.ListTemplateActivity;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Background image view, given a fixed mipmap in onCreate and not changed elsewhere in this
     * class.
     */
    ImageView backgroundImage;

    /**
     * Header frame that onCreate makes square and that the native-ad callback hides once an ad is
     * ready to show.
     */
    FrameLayout mainframelayout;
    /**
     * Container that receives the populated native ad view; being public, it can be reached from
     * outside this class.
     */
    public FrameLayout mNativeAdview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Increments the stored launch counter: a missing key reads as 0, so the first launch
        // stores 1, the second 2, and so on.
        SharedPrefs.getInstance(this).putValue("count_open_app", SharedPrefs.getInstance(this).getValueOrDefault("count_open_app", Integer.class, 0) + 1);

        // Stores the asset font in a static field of GeneralValues, where any class in the app can
        // read it after this line runs.
        GeneralValues.txtface = Typeface.createFromAsset(getApplicationContext().getAssets(), GeneralValues.FontStyle);

        mainframelayout = findViewById(R.id.mainframelayout);
        // Square frame sized to the screen width
        RelativeLayout.LayoutParams mainlayoutparams = (RelativeLayout.LayoutParams) mainframelayout.getLayoutParams();
        // Width and height both take the display width, so a 1080-pixel-wide screen gives a 1080
        // by 1080 frame.
        mainlayoutparams.width = getWindowManager().getDefaultDisplay().getWidth();
        mainlayoutparams.height = getWindowManager().getDefaultDisplay().getWidth();
        mainframelayout.setLayoutParams(mainlayoutparams);

        backgroundImage = findViewById(R.id.bg);
        backgroundImage.setImageResource(R.mipmap.a1);

        mNativeAdview = findViewById(R.id.ll_adview);
        // Requests a native ad; this method does not wait for it, so the buttons below are wired
        // regardless, and the ad view is only added when onAdShow runs.
        NativeUtils.NativeKey().Installation(MainActivity.this, new NativeUtils.AdsCallback() {
            @Override
            public void onAdShow(NativeAd nativeAd) {
                // If no ad is ever delivered, onAdShow never runs and the header frame stays
                // visible.
                mainframelayout.setVisibility(View.GONE);
                View adView = LayoutInflater.from(MainActivity.this).inflate(R.layout.nativeads, null, false);
                NativeAdView adview = adView.findViewById(R.id.ad_view);

                TextView txtplaceholder = adview.findViewById(R.id.txtplaceholder);
                txtplaceholder.setVisibility(View.GONE);

                // Each asset view must be registered on the NativeAdView before setNativeAd so the
                // ads SDK can attribute clicks and impressions to them.
                adview.setMediaView((MediaView) adview.findViewById(R.id.ad_media));
                adview.setHeadlineView(adview.findViewById(R.id.ad_headline));
                adview.setBodyView(adview.findViewById(R.id.ad_body));
                adview.setCallToActionView(adview.findViewById(R.id.ad_call_to_action));
                adview.setIconView(adview.findViewById(R.id.ad_icon));
                adview.setStarRatingView(adview.findViewById(R.id.ad_stars));
                adview.setAdvertiserView(adview.findViewById(R.id.ad_advertiser));

                ((TextView) adview.getHeadlineView()).setText(nativeAd.getHeadline());
                ((Button) adview.getCallToActionView()).setText(nativeAd.getCallToAction());
                adview.getCallToActionView().setVisibility(View.VISIBLE);
                NativeAd.Image icon = nativeAd.getIcon();

                // A missing icon uses GONE, which removes its space, while missing rating, body
                // and advertiser use INVISIBLE, which keeps their space so the rest of the layout
                // does not shift.
                if (icon == null) {
                    adview.getIconView().setVisibility(View.GONE);
                } else {
                    ((ImageView) adview.getIconView()).setImageDrawable(icon.getDrawable());
                    adview.getIconView().setVisibility(View.VISIBLE);
                }

                if (nativeAd.getStarRating() == null) {
                    adview.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) adview.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                    adview.getStarRatingView().setVisibility(View.VISIBLE);
                }

                if (nativeAd.getBody() == null) {
                    adview.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) adview.getBodyView()).setText(nativeAd.getBody());
                    adview.getBodyView().setVisibility(View.VISIBLE);
                }

                if (nativeAd.getAdvertiser() == null) {
                    adview.getAdvertiserView().setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) adview.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                    adview.getAdvertiserView().setVisibility(View.VISIBLE);
                }

                // The ad is bound only after every asset view is filled, then attached to the
                // container.
                adview.setNativeAd(nativeAd);
                mNativeAdview.addView(adview);

            }
        });


        // All eight buttons share this activity as their listener; onClick tells them apart by
        // view id.
        findViewById(R.id.status_maker).setOnClickListener(this);
        findViewById(R.id.slideshow_maker).setOnClickListener(this);
        findViewById(R.id.photo_frame).setOnClickListener(this);
        findViewById(R.id.message).setOnClickListener(this);
        findViewById(R.id.ic_my_video).setOnClickListener(this);
        findViewById(R.id.ic_rate_us).setOnClickListener(this);
        findViewById(R.id.ic_share_app).setOnClickListener(this);
        findViewById(R.id.videomakerads).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.videomakerads:
                // Clears AppOpenManager's static showing flag and cached ad before handing control
                // to another app; the share, rate and rating-dialog paths do the same.
                AppOpenManager.isShowingAd = false;
                AppOpenManager.appOpenAd = null;
                // If no installed app handles this view intent, the ActivityNotFoundException is
                // caught and a toast is shown instead.
                Uri uri = Uri.parse(GeneralValues.anniversary_package_name);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {

                    Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.status_maker:
                // Requests an interstitial: onAdLoaded shows the progress dialog, onAdShow and
                // onAdFailed dismiss it, and the template list is started from onAdClosed. The
                // next four cases repeat this callback pattern with a different destination.
                InterstitialUtils.InterstitialKey().Installation(MainActivity.this, new InterstitialUtils.AdsCallback() {
                    @Override
                    public void onAdFailed() {
                        GeneralValues.DismissDialog();
                    }

                    @Override
                    public void onAdLoaded() {
                        GeneralValues.ShowDialog(MainActivity.this);
                    }

                    @Override
                    public void onAdShow() {
                        GeneralValues.DismissDialog();
                    }

                    @Override
                    public void onAdClosed() {
                        GeneralValues.DismissDialog();
                        startActivity(new Intent(MainActivity.this, ListTemplateActivity.class));
                    }
                }, true, false);
                break;

            case R.id.slideshow_maker:
                InterstitialUtils.InterstitialKey().Installation(MainActivity.this, new InterstitialUtils.AdsCallback() {
                    @Override
                    public void onAdFailed() {
                        GeneralValues.DismissDialog();
                    }

                    @Override
                    public void onAdLoaded() {
                        GeneralValues.ShowDialog(MainActivity.this);
                    }

                    @Override
                    public void onAdShow() {
                        GeneralValues.DismissDialog();
                    }

                    @Override
                    public void onAdClosed() {
                        GeneralValues.DismissDialog();
                        // Before the image selection screen opens, previously edited images are
                        // deleted through AppUtils and the app-wide isBreak flag is reset.
                        AppUtils.DeleteEditImage(MainActivity.this);
                        MyApplication.isBreak = false;
                        startActivity(new Intent(MainActivity.this, SelectImageActivity.class));
                    }
                }, true, false);
                break;

            case R.id.photo_frame:
                InterstitialUtils.InterstitialKey().Installation(MainActivity.this, new InterstitialUtils.AdsCallback() {
                    @Override
                    public void onAdFailed() {
                        GeneralValues.DismissDialog();
                    }

                    @Override
                    public void onAdLoaded() {
                        GeneralValues.ShowDialog(MainActivity.this);
                    }

                    @Override
                    public void onAdShow() {
                        GeneralValues.DismissDialog();
                    }

                    @Override
                    public void onAdClosed() {
                        GeneralValues.DismissDialog();
                        startActivity(new Intent(MainActivity.this, ListFramesActivity.class));
                    }
                }, true, false);
                break;

            case R.id.message:
                InterstitialUtils.InterstitialKey().Installation(MainActivity.this, new InterstitialUtils.AdsCallback() {
                    @Override
                    public void onAdFailed() {
                        GeneralValues.DismissDialog();
                    }

                    @Override
                    public void onAdLoaded() {
                        GeneralValues.ShowDialog(MainActivity.this);
                    }

                    @Override
                    public void onAdShow() {
                        GeneralValues.DismissDialog();
                    }

                    @Override
                    public void onAdClosed() {
                        GeneralValues.DismissDialog();
                        startActivity(new Intent(MainActivity.this, CategoryActivity.class));
                    }
                }, true, false);
                break;

            case R.id.ic_my_video:
                InterstitialUtils.InterstitialKey().Installation(MainActivity.this, new InterstitialUtils.AdsCallback() {
                    @Override
                    public void onAdFailed() {
                        GeneralValues.DismissDialog();
                    }

                    @Override
                    public void onAdLoaded() {
                        GeneralValues.ShowDialog(MainActivity.this);
                    }

                    @Override
                    public void onAdShow() {
                        GeneralValues.DismissDialog();
                    }

                    @Override
                    public void onAdClosed() {
                        GeneralValues.DismissDialog();
                        Intent openVideo = new Intent(MainActivity.this, MyVideoActivity.class);
                        startActivity(openVideo);
                    }
                }, true, false);
                break;

            case R.id.ic_share_app:
                AppOpenManager.isShowingAd = false;
                AppOpenManager.appOpenAd = null;
                // The share text is GeneralValues.share_string followed directly by
                // GeneralValues.package_name, with no separator added here.
                String shareBody = GeneralValues.share_string + GeneralValues.package_name;
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(sharingIntent);
                break;

            case R.id.ic_rate_us:
                AppOpenManager.isShowingAd = false;
                AppOpenManager.appOpenAd = null;
                Uri rateUri = Uri.parse(GeneralValues.package_name);
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, rateUri);
                try {
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never closes this screen directly; leaving
        // through the dialog happens via the ask-later button, which calls finishAffinity.
        showRateAppDialogIfNeeded();
    }

    private void showRateAppDialogIfNeeded() {
        createAppRatingDialog(getString(R.string.app_name), getString(R.string.rate_app_message)).show();
    }

    /**
     * Builds a dialog with a positive button that opens the store listing and writes
     * setAppRate(false), and a neutral button that dismisses and finishes the task; no negative
     * button is set.
     */
    private AlertDialog createAppRatingDialog(String title, String message) {
        return new AlertDialog.Builder(this)
                .setPositiveButton(getString(R.string.dialog_app_rate),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                AppOpenManager.isShowingAd = false;
                                AppOpenManager.appOpenAd = null;
                                openAppInPlayStore(MainActivity.this);
                                // The preference is written after the store intent is attempted,
                                // whether or not a store app was found, because openAppInPlayStore
                                // catches that failure itself.
                                AppPreferences.getInstance(getApplicationContext()).setAppRate(false);
                            }
                        })
                .setNeutralButton(getString(R.string.dialog_ask_later),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // finishAffinity closes this activity and the activities below it
                                // in the task that share its affinity, so the app exits from the
                                // home screen.
                                MainActivity.this.finishAffinity();
                            }
                        })
                .setMessage(message)
                .setTitle(title)
                .create();
    }

    /**
     * Static so any Context can open the listing; it parses GeneralValues.package_name as the URI
     * and falls back to a toast when no activity handles it.
     */
    public static void openAppInPlayStore(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GeneralValues.package_name)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only delegates to super; nothing is refreshed when the user returns to this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
