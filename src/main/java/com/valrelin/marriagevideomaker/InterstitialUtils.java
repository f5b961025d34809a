/*
 * Manages one shared interstitial ad. The singleton returned by InterstitialKey holds at most one
 * loaded ad and, on each Installation call, chooses to show that ad, to load an ad and show it on
 * arrival, or to skip. A time gap from remote config, checked against mAdsLoadTime, limits how
 * often ads appear, and forceLoad overrides it. The caller's AdsCallback receives onAdClosed
 * whenever it may continue, whether the ad was shown, failed or was skipped. isReadyToLoad
 * prevents overlapping loads, and retryAttempted limits background retries.
 */
package com.valrelin.marriagevideomaker;

import android.app.Activity;
import android.os.CountDownTimer;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class InterstitialUtils {
    /**
     * Set once a background retry has been made, so a second load failure does not retry again;
     * Installation clears it whenever a new ad turn is allowed.
     */
    public boolean retryAttempted = false;
    public boolean reloadAfterClose = false;
    /**
     * False while a load request is pending, so repeated calls do not start a second load.
     */
    public boolean isReadyToLoad = true;
    /**
     * When an ad is displayed this receives mCurrentTimeMillis, which is the time Installation was
     * called rather than the moment of display.
     */
    public static long mAdsLoadTime;
    public static boolean mAdsDialog;
    public static InterstitialUtils mInterstitialUtils;
    public InterstitialAd mInterstitialAd;
    public AdsCallback mAdsCallback;
    public static String mInterstitialKey;
    public static long mInterval;
    public long mCurrentTimeMillis;

    /**
     * Every call re-reads the unit id and interval and sets dialog mode. The first call backdates
     * mAdsLoadTime by one interval so that the first Installation passes the throttle check.
     */
    public static InterstitialUtils InterstitialKey() {
        mAdsDialog = true;
        mInterstitialKey = MyApplication.firebaseRemoteConfig.getString("InterstitialAd");
        mInterval = MyApplication.firebaseRemoteConfig.getLong("InterstitialAd_Interval");
        if (mInterstitialUtils == null) {
            mInterstitialUtils = new InterstitialUtils();
            mAdsLoadTime = System.currentTimeMillis() - mInterval;
        }
        return mInterstitialUtils;
    }

    public void InterstitialAdsLoad(Activity mActivity) {
        // Loading is skipped when an ad is already held, a load is pending or
        // MyApplication.isActive is true. In dialog mode the else branch then reports failure and
        // close so the caller is not left waiting.
        if (mActivity != null && mInterstitialAd == null && isReadyToLoad && !MyApplication.isActive) {
            // An empty remote key is replaced with a fixed unit id.
            if (mInterstitialKey.equals("")) {
                mInterstitialKey = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
            }
            isReadyToLoad = false;
            InterstitialAd.load(mActivity, mInterstitialKey, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError mAdError) {
                    isReadyToLoad = true;
                    mInterstitialAd = null;
                    // In dialog mode a failure is reported right away; otherwise one background
                    // retry is attempted.
                    if (mAdsDialog) {
                        mAdsCallback.onAdFailed();
                        mAdsCallback.onAdClosed();
                        retryAttempted = true;
                    } else {
                        if (!retryAttempted) {
                            retryAttempted = true;
                            retryLoad(mActivity);
                        }
                    }
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    mInterstitialAd = interstitialAd;
                    isReadyToLoad = true;
                    // In dialog mode the new ad is shown as soon as it loads; otherwise it is kept
                    // for a later Installation call.
                    if (mAdsCallback != null && mAdsDialog) {
                        mAdsCallback.onAdShow();
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                mInterstitialAd = null;
                                if (mAdsCallback != null) {
                                    mAdsCallback.onAdClosed();
                                }
                                if (!mAdsDialog && reloadAfterClose) {
                                    scheduleReload(mInterstitialUtils, mActivity);
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                mInterstitialAd = null;
                                if (mAdsCallback != null) {
                                    mAdsCallback.onAdClosed();
                                }
                                if (!mAdsDialog && reloadAfterClose) {
                                    scheduleReload(mInterstitialUtils, mActivity);
                                }
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                mAdsLoadTime = mCurrentTimeMillis;
                            }
                        });
                        mInterstitialAd.show(mActivity);
                    }
                }
            });
        } else {
            if (mAdsDialog && mAdsCallback != null) {
                mAdsCallback.onAdFailed();
                mAdsCallback.onAdClosed();
            }
        }
    }

    public void Installation(final Activity mActivity, AdsCallback mAdsCallback, boolean reloadAfterClose, boolean forceLoad) {
        mCurrentTimeMillis = System.currentTimeMillis();
        this.mAdsCallback = mAdsCallback;
        // The throttle works like this: with a 30000 ms interval and the last show recorded at
        // 100000, a call at 120000 has a gap of 20000 and goes straight to onAdClosed unless
        // forceLoad is true.
        if (!(mCurrentTimeMillis - mAdsLoadTime < mInterval) || forceLoad) {
            retryAttempted = false;
            // A preloaded ad is shown at once, with callbacks bound to this call's activity and
            // callback.
            if (!MyApplication.isActive && mInterstitialAd != null) {
                this.reloadAfterClose = reloadAfterClose;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mInterstitialAd = null;
                        if (InterstitialUtils.this.mAdsCallback != null) {
                            InterstitialUtils.this.mAdsCallback.onAdClosed();
                        }
                        if (!mAdsDialog && InterstitialUtils.this.reloadAfterClose) {
                            scheduleReload(mInterstitialUtils, mActivity);
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        mInterstitialAd = null;
                        if (InterstitialUtils.this.mAdsCallback != null) {
                            InterstitialUtils.this.mAdsCallback.onAdClosed();
                        }
                        if (!mAdsDialog && InterstitialUtils.this.reloadAfterClose) {
                            scheduleReload(mInterstitialUtils, mActivity);
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        mAdsLoadTime = mCurrentTimeMillis;
                    }
                });
                mInterstitialAd.show(mActivity);
            } else {
                // When no ad is ready, dialog mode calls onAdLoaded first and then loads an ad
                // that is shown on arrival; otherwise the caller continues at once and a load
                // starts in the background.
                if (mAdsDialog) {
                    mAdsCallback.onAdLoaded();
                    InterstitialAdsLoad(mActivity);
                } else {
                    mAdsCallback.onAdClosed();
                    retryLoad(mActivity);
                }
            }
        } else {
            mAdsCallback.onAdClosed();
        }
    }

    /**
     * Loads only outside dialog mode, where a loaded ad is stored rather than shown.
     */
    public void retryLoad(Activity mActivity) {
        if (!mAdsDialog) {
            InterstitialAdsLoad(mActivity);
        }
    }

    public static void scheduleReload(InterstitialUtils mInterstitialUtils, Activity mActivity) {
        // The timer serves only as a delay of mInterval ms: ticks do nothing, and the reload runs
        // on finish.
        new CountDownTimer(mInterval, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                mInterstitialUtils.retryLoad(mActivity);
            }
        }.start();
    }

    /**
     * onAdLoaded is sent before a load begins and onAdShow just before display; each onAdFailed
     * call is followed by onAdClosed.
     */
    public interface AdsCallback {
        void onAdClosed();

        void onAdFailed();

        void onAdLoaded();

        void onAdShow();
    }
}
