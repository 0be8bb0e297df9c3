/*
 * Stand-in for the ad service's AdListener (the ad service is not served here and is not
 * rebuilt). The stand-in never loads an ad, so neither callback is ever made by it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
