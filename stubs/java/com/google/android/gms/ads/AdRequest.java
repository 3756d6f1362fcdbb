/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x is not served; 20+ lacks these
 * classes). Only the members the kiosk ad card calls; it serves no ads: every load ends in
 * "no fill", so the ad card stays hidden.
 */
package com.google.android.gms.ads;

/** Error codes an ad load reports to AdListener.onAdFailedToLoad. */
public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }
}
