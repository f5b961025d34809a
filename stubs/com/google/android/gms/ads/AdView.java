// Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service that is not rebuilt here:
// no ad ever fills, so every load ends in its failure callback. Only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

// An empty banner: it stays blank and takes no room, as with no fill.
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * Requests nothing and calls no listener. The real AdView fetches an ad and reports the
     * outcome to its AdListener.
     */
    public void loadAd(AdRequest request) {
    }
}
