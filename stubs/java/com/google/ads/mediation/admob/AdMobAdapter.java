/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads 19.x is not served; 20+ lacks these
 * classes). Only the members the kiosk ad card calls; it serves no ads: every load ends in
 * "no fill", so the ad card stays hidden.
 */
package com.google.ads.mediation.admob;

/** Key for the AdMob network extras (the "npa" flag) of an ad request. */
public final class AdMobAdapter {
}
