// Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service that is not rebuilt here:
// no ad ever fills, so every load ends in its failure callback. Only the members this app calls.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
