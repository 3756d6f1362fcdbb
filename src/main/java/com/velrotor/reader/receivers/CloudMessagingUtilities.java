package com.velrotor.reader.receivers;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrotor.reader.Application;
import com.velrotor.reader.base.custom.autopush.IxveliaRegisterPushTitle;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;

import stubs.push.PushTokenStandIn;

/**
 * The device's push token (kept as registration_id in "reader_preferences") and the registration
 * of the reader's push titles with the content server's notification_push_register address.
 */
public final class CloudMessagingUtilities {

    private static final String PREFERENCES = "reader_preferences";
    private static final String REGISTRATION_ID = "registration_id";

    private CloudMessagingUtilities() {
    }

    private static SharedPreferences preferences() {
        return Application.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getRegistrationId() {
        return preferences().getString(REGISTRATION_ID, "");
    }

    /** The stored token; the first call asks the messaging service for one and stores it. */
    public static String getToken() {
        String token = getRegistrationId();
        // The stored value defaults to "" when nothing is saved, so only a call that finds no
        // stored token asks PushTokenStandIn for one.
        if (token.isEmpty()) {
            token = PushTokenStandIn.getToken(Application.getAppContext());
            // apply() updates the in-memory preferences at once, so a later call in this process
            // reads the new token even before it is on disk.
            preferences().edit().putString(REGISTRATION_ID, token).apply();
        }
        return token;
    }

    /** Registers the saved push titles (push_titles) for this token. Runs off the main thread. */
    public static void registerTitles(String token) {
        // commit() writes before returning, so the token is stored before the titles are
        // registered.
        preferences().edit().putString(REGISTRATION_ID, token).commit();
        IxveliaRegisterPushTitle.Companion.registerTitles(ReaderPreferenceUtilities.getString("push_titles", ""));
    }
}
