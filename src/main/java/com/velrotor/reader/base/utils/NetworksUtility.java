/*
 * The answer comes from the active network reported by ConnectivityManager; each other method is a
 * rename or the negation of isConnected.
 */
package com.velrotor.reader.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velrotor.reader.Application;

/** Whether the device has a network connection. */
public final class NetworksUtility {

    private NetworksUtility() {
    }

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) Application.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network counts as not connected, so isOffline is
        // then true.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isOnline() {
        return isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    public static boolean isOffline() {
        return !isConnected();
    }
}
