package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

/** Stand-in for a Play services call's status; 0 is success. No status carries a resolution. */
public class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        // Play services also counts -1 as success.
        return statusCode == 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No resolution in the stand-in");
    }
}
