/*
 * Stand-in for the ad service's InterstitialAd (the ad service is not served here and is not
 * rebuilt). No ad ever loads: isLoaded() answers false, so callers run their action at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
