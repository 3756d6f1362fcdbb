/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x is not served; 20+ lacks these
 * classes). Only the members the kiosk ad card calls; it serves no ads: every load ends in
 * "no fill", so the ad card stays hidden.
 */
package com.google.android.gms.ads;

/** Callbacks of an ad load; all do nothing unless overridden. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }
}
