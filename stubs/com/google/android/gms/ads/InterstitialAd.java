/*
 * Plain stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which no
 * registry here serves. There is no ad service: nothing ever loads and no listener is called.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    /** Always false: no ad is ever loaded here. */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
