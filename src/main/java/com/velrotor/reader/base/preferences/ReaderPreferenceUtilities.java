/*
 * Static helpers over the app's default SharedPreferences, looked up again on each call. Writes
 * use apply(), which changes the in-memory values at once and saves to disk later. Several methods
 * are plain aliases of others.
 */
package com.velrotor.reader.base.preferences;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velrotor.reader.Application;

/** The reader's settings and state, kept in the default SharedPreferences (shared with the settings screen). */
public final class ReaderPreferenceUtilities {

    private ReaderPreferenceUtilities() {
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Application.getAppContext());
    }

    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    /**
     * Read a key with the type it was written with: SharedPreferences throws ClassCastException
     * when, for example, a stored int is read as a string.
     */
    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static String getStoredString(String key) {
        return getString(key);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Keys that were never set read as false.
     */
    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void saveBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /**
     * After removal, the getters return their defaults again.
     */
    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
