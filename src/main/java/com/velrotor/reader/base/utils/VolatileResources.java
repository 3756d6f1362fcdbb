package com.velrotor.reader.base.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

/**
 * Reads the app's resources. Strings that start with the built-in server address are pointed at
 * the server base address set in the debug preferences, if one is set.
 */
public class VolatileResources {

    /** The built-in server address that every server URL resource starts with. */
    public static final String DEFAULT_SERVER_BASE_URL = "http://localhost:8080";

    private final Context context;

    public VolatileResources(Context context) {
        // Holding the application context keeps a passed-in activity from being retained; the
        // given context is used only when it has no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }

    private Resources res() {
        return context.getResources();
    }

    /**
     * The prefix is swapped only when a base is set: DEFAULT_SERVER_BASE_URL + "/feed" becomes
     * base + "/feed". Null, other values or an empty base come back unchanged.
     */
    private String applyServerBaseUrl(String value) {
        // Read on every call, so a changed debug preference applies at once.
        String base = DebugPrefsUtil.getServerBaseUrl(context);
        if (value != null && !TextUtils.isEmpty(base) && value.startsWith(DEFAULT_SERVER_BASE_URL)) {
            return base + value.substring(DEFAULT_SERVER_BASE_URL.length());
        }
        return value;
    }

    public String getString(int id) {
        return applyServerBaseUrl(res().getString(id));
    }

    /** The resource text as written, without the server address applied. */
    public String getResourceString(int id) {
        return res().getString(id);
    }

    /**
     * Formats the server-adjusted text, so URL templates get the debug base as well.
     */
    public String getFormattedString(int id, Object... args) {
        return String.format(getString(id), args);
    }

    /**
     * Quantity strings are not passed through the server base.
     */
    public String getQuantityString(int id, int quantity, Object... args) {
        return res().getQuantityString(id, quantity, args);
    }

    public boolean getBoolean(int id) {
        return res().getBoolean(id);
    }

    public int getInteger(int id) {
        return res().getInteger(id);
    }

    public int getColor(int id) {
        return ContextCompat.getColor(context, id);
    }

    public float getDimension(int id) {
        return res().getDimension(id);
    }

    public int getDimensionPixelSize(int id) {
        return res().getDimensionPixelSize(id);
    }

    public DisplayMetrics getDisplayMetrics() {
        return res().getDisplayMetrics();
    }

    /** The entry name of a resource id, e.g. "nav_drawer_item_start". */
    public String getResourceName(int id) {
        return res().getResourceEntryName(id);
    }

    public String[] getStringArray(int id) {
        return res().getStringArray(id);
    }
}
