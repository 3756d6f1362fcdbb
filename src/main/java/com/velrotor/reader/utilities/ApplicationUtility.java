package com.velrotor.reader.utilities;

import android.app.Activity;
import android.content.Intent;

/** Starting other apps. */
public final class ApplicationUtility {

    private ApplicationUtility() {
    }

    /** Opens the installed app with this application id; nothing happens when it isn't installed. */
    public static void launchApplication(Activity activity, String applicationId) {
        // Also null for an installed app without a launcher activity.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(applicationId);
        if (intent != null) {
            // The other app runs in its own task, not on top of this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}
