/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x is not served; 20+ lacks these
 * classes). Only the members the kiosk ad card calls; it serves no ads: every load ends in
 * "no fill", so the ad card stays hidden.
 */
package com.google.android.gms.ads.formats;

import android.net.Uri;

/** A loaded native ad; Image is one of its image assets. */
public abstract class NativeAd {

    public abstract static class Image {
        public abstract Uri getUri();
    }
}
