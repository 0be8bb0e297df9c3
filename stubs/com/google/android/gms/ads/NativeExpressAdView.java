/*
 * Stand-in for the ad service's NativeExpressAdView (the ad service is not served here and is not
 * rebuilt): an empty view that layouts can hold. No ad ever loads, so onAdLoaded is never called
 * and the layout around it stays hidden.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeExpressAdView extends View {
    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void setAdListener(AdListener adListener) {
    }
}
