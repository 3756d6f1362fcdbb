package com.velrotor.reader.base.utils.android;

import android.os.Build;

import com.velrotor.reader.base.utils.Screen;

/** Device facts that decide how screens are opened. */
public final class SystemUtil {

    /**
     * Static helpers only; no instances.
     */
    private SystemUtil() {
    }

    public static boolean isPreLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isTablet() {
        return Screen.isTablet();
    }

    /** Without activity transitions (before Lollipop) the kiosk closes when an issue opens. */
    public static boolean shouldFinishAfterOpen() {
        return isPreLollipop();
    }

    /**
     * Same answer as shouldFinishAfterOpen; all three names always agree.
     */
    public static boolean shouldFinishAfterOpening() {
        return shouldFinishAfterOpen();
    }

    public static boolean shouldFinishOnOpen() {
        return shouldFinishAfterOpen();
    }
}
