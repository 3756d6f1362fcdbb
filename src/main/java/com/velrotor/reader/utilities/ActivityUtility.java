package com.velrotor.reader.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velrotor.reader.base.ContextHolder;

/** Intents and extras for the app's activities. */
public final class ActivityUtility {

    /** The launcher activity, started by name. */
    public static final String MAIN_ACTIVITY = "com.velrotor.reader.SplashScreenActivity";

    private ActivityUtility() {
    }

    /** An intent for the activity of this class name in the application package. */
    public static Intent createIntent(String className) {
        // setClassName with a context takes that context's package name.
        return new Intent().setClassName(ContextHolder.Companion.getInstance().getContext(), className);
    }

    public static boolean isFinishingOrDestroyed(Activity activity) {
        // A null activity counts as finishing.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** Starts the launcher activity in a new task, clearing the current one. */
    public static void startMainActivity(Context context) {
        Intent intent = createIntent(MAIN_ACTIVITY);
        // NEW_TASK lets a non-activity context start it; CLEAR_TASK ends the current task's
        // activities, so Back doesn't return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** Restarts the app from its launcher activity. */
    public static void restartApp(Context context) {
        startMainActivity(context);
    }

    /** The extra under key from the saved state, else from the intent; null when neither has it. */
    public static Object getExtra(Intent intent, Bundle savedInstanceState, String key) {
        // The saved state wins, so a value changed before recreation outlives the intent's; a key
        // saved with null gives null without looking in the intent.
        if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
            return savedInstanceState.get(key);
        }
        if (intent != null && intent.getExtras() != null) {
            return intent.getExtras().get(key);
        }
        return null;
    }

    public static boolean getBooleanExtra(Intent intent, Bundle savedInstanceState, String key, boolean defaultValue) {
        Object value = getExtra(intent, savedInstanceState, key);
        // A stored value that isn't a Boolean, such as the string "true", gives the default.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    /** Same as {@link #getBooleanExtra}. */
    public static boolean getBoolean(Intent intent, Bundle savedInstanceState, String key, boolean defaultValue) {
        return getBooleanExtra(intent, savedInstanceState, key, defaultValue);
    }
}
