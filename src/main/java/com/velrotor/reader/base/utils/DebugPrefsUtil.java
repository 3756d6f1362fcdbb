package com.velrotor.reader.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velrotor.reader.Application;

/**
 * Debug settings, kept in the default SharedPreferences: debug mode, a debug region name and the
 * server base address that replaces the built-in one in every server URL resource.
 */
public final class DebugPrefsUtil {

    public static final String KEY_DEBUG_MODE = "debug_mode_enabled";
    public static final String KEY_DEBUG_REGION_NAME = "debug_region_name";
    public static final String KEY_SERVER_BASE_URL = "debug_server_base_url";

    private DebugPrefsUtil() {
    }

    /**
     * Every key lives in the app's default SharedPreferences, beside any other settings kept
     * there.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isDebugModeEnabled() {
        // This goes through the application context because L calls it to decide on logging, where
        // no activity may exist.
        return prefs(Application.getAppContext()).getBoolean(KEY_DEBUG_MODE, false);
    }

    public static void setDebugModeEnabled(boolean enabled) {
        prefs(Application.getAppContext()).edit().putBoolean(KEY_DEBUG_MODE, enabled).apply();
    }

    public static String getDebugRegionName() {
        return prefs(Application.getAppContext()).getString(KEY_DEBUG_REGION_NAME, null);
    }

    /** The server base address set for this install, or null for the built-in one. */
    public static String getServerBaseUrl(Context context) {
        return prefs(context).getString(KEY_SERVER_BASE_URL, null);
    }

    /** Points every server URL resource at the given base address (null restores the built-in one). */
    public static void setServerBaseUrl(Context context, String baseUrl) {
        // commit() writes synchronously, so the address is stored before this returns. Putting
        // null removes the key, and getServerBaseUrl then returns null again.
        prefs(context).edit().putString(KEY_SERVER_BASE_URL, baseUrl).commit();
    }
}
