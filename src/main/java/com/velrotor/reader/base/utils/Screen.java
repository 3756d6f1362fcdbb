/*
 * The application context's current configuration is read on each call, so answers follow rotation
 * and other configuration changes.
 */
package com.velrotor.reader.base.utils;

import android.content.res.Configuration;

import com.velrotor.reader.Application;

/** Screen class of the running device, from its current configuration. */
public final class Screen {

    private Screen() {
    }

    private static Configuration config() {
        return Application.getAppContext().getResources().getConfiguration();
    }

    public static boolean isTablet() {
        // Smallest width is the shorter side in dp, so a device stays a tablet in both
        // orientations; 600 and 720 are the two thresholds.
        return config().smallestScreenWidthDp >= 600;
    }

    public static boolean isLargeTablet() {
        return config().smallestScreenWidthDp >= 720;
    }

    public static boolean isLargeScreen() {
        // Size buckets are ordered, so LARGE and XLARGE both pass.
        return (config().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The screen width in pixels. */
    public static int getScreenWidth() {
        return Application.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isLandscape() {
        return config().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
