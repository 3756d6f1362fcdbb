package com.velrotor.reader.base.utils;

import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.preferences.UserPreferences;

import java.util.UUID;

/** Static access to the signed-in user, kept in {@link UserPreferences}. */
public final class User {

    private static final String KEY_USER_ID = "user_id";

    private User() {
    }

    private static UserPreferences prefs() {
        // UserPreferences is a Kotlin object reached through its Companion from Java.
        return UserPreferences.Companion.getInstance();
    }

    /** The user's value for key, or "" when it has none (callers split it unchecked). */
    public static String getString(String key) {
        String value = prefs().getString(key);
        return value == null ? "" : value;
    }

    public static boolean isLoggedIn() {
        return prefs().isLoggedIn();
    }

    public static void setCredentials(String username, String password) {
        prefs().setCredentials(username, password);
    }

    public static void setSubscriptionNumber(String number) {
        prefs().setSubscriptionNumber(number);
    }

    public static void setSmartLockLogin(boolean smartLock) {
        prefs().setSmartLockLogin(smartLock);
    }

    /** This installation's user id, made once and kept across logins. */
    public static synchronized String getUserId() {
        String id = ReaderPreferenceUtilities.getString(KEY_USER_ID);
        if (id == null) {
            // A random UUID is made once; later calls read it back from the preferences.
            id = UUID.randomUUID().toString();
            ReaderPreferenceUtilities.putString(KEY_USER_ID, id);
        }
        return id;
    }
}
