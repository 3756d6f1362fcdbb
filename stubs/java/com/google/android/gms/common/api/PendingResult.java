package com.google.android.gms.common.api;

/** Stand-in for a Play services pending result: the result is at hand and handed over at once. */
public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        // Calls back before returning; Play services posts the result to the main thread.
        callback.onResult(result);
    }
}
