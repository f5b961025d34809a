/*
 * Keeps one shared native ad ready for display. NativeKey() returns the single instance after
 * rereading the ad unit id from Firebase Remote Config. Installation() either hands a cached ad to
 * the caller's AdsCallback or arms delivery of the next one, and NativeAdLoad() fetches ads. The
 * flag mShowAdWhenLoaded links the two: when it is set, the load callback delivers the new ad and
 * starts preloading the next one, while mAdFailedToLoad limits retries after a failure to one.
 */
package com.valrelin.marriagevideomaker;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

public final class NativeUtils {

    public AdLoader mAdLoader;
    public NativeAd mNativeAd;
    public boolean mAdFailedToLoad = false;
    public boolean mShowAdWhenLoaded = false;
    public static NativeUtils mNativeUtils;
    public static String mNativeKey;
    public AdsCallback mAdsCallback;


    /**
     * Rereads the key on every call, so later loads use the latest remote value.
     */
    public static NativeUtils NativeKey() {
        mNativeKey = MyApplication.firebaseRemoteConfig.getString("NativeAd");
        if (mNativeUtils == null)
            mNativeUtils = new NativeUtils();
        return mNativeUtils;
    }

    public void NativeAdLoad(Context context, String NativeAd) {

        final Context mContext = context;
        AdLoader.Builder builder = new AdLoader.Builder(mContext, NativeAd);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativead) {
                // Stored even when it is not delivered, so the next Installation can show it at
                // once.
                mNativeAd = nativead;
                if (mAdsCallback != null) {
                    if (mShowAdWhenLoaded) {
                        mAdFailedToLoad = false;
                        mShowAdWhenLoaded = false;
                        mAdsCallback.onAdShow(nativead);
                        NativeAdLoad(mContext, NativeUtils.mNativeKey);
                    }
                }
            }
        });

        mAdLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Example: a first failure sets the flag and retries with mNativeKey; a second
                // failure finds the flag set and stops, until Installation or a delivered ad
                // clears it.
                if (!mAdFailedToLoad) {
                    mAdFailedToLoad = true;
                    NativeAdLoad(mContext, mNativeKey);
                }
            }
        }).build();


        if (mAdLoader != null && !mAdLoader.isLoading()) {
            mAdLoader.loadAd(new AdRequest.Builder().build());
        }

    }


    /**
     * With a cached ad, the ad is shown at once and a replacement is preloaded; otherwise delivery
     * waits for the load started here.
     */
    public void Installation(Context mContext, AdsCallback mCallback) {
        mAdsCallback = mCallback;
        if (mNativeAd != null) {
            mAdFailedToLoad = false;
            mShowAdWhenLoaded = false;
            mCallback.onAdShow(mNativeAd);
            NativeAdLoad(mContext, mNativeKey);
        } else {
            mAdFailedToLoad = false;
            mShowAdWhenLoaded = true;
            NativeAdLoad(mContext, mNativeKey);
        }
    }

    /**
     * Works like the two-argument form, but with AdShow false it only records the callback and
     * flags, without loading or showing anything; with no cached ad, mShowAdWhenLoaded stays set,
     * so a load started later delivers to this callback.
     */
    public void Installation(Context mContext, AdsCallback mCallback, Boolean AdShow) {
        mAdsCallback = mCallback;
        if (mNativeAd != null) {
            mAdFailedToLoad = false;
            mShowAdWhenLoaded = false;
            if (AdShow) {
                mCallback.onAdShow(mNativeAd);
                NativeAdLoad(mContext, mNativeKey);
            }
        } else {
            mAdFailedToLoad = false;
            mShowAdWhenLoaded = true;
            if (AdShow) {
                NativeAdLoad(mContext, mNativeKey);
            }
        }
    }


    public interface AdsCallback {
        void onAdShow(NativeAd mNativeAd);
    }

}
