/*
 * Gives injected classes resource access without a Context. Strings, booleans, integers, colors
 * and dimensions are read through VolatileResources. Plural strings, raw TypedValue reads and
 * entry names go straight to the Application's Resources. The tablet, edition and debug flags come
 * from static helpers.
 */
package com.velrotor.reader.base;

import android.app.Application;
import android.content.res.Resources;
import android.util.TypedValue;

import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.VolatileResources;

/**
 * Resource access for injected classes. Strings go through {@link VolatileResources}, so server
 * URL resources follow the server base address setting.
 */
public class AppResources {

    private final Application application;
    private final VolatileResources volatileResources;

    public AppResources(Application application, VolatileResources volatileResources) {
        this.application = application;
        this.volatileResources = volatileResources;
    }

    private Resources res() {
        // Fetched from the Application on each call rather than kept in a field.
        return application.getResources();
    }

    public String getString(int id) {
        return volatileResources.getString(id);
    }

    /** The string, or null when the resource is missing or empty. */
    public String getOptionalString(int id) {
        // Only NotFoundException is caught; any other failure from VolatileResources reaches the
        // caller.
        try {
            String value = getString(id);
            return value == null || value.isEmpty() ? null : value;
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public String getFormattedString(int id, Object... args) {
        return volatileResources.getFormattedString(id, args);
    }

    public String getPluralString(int id, long quantity) {
        // The quantity is passed twice: narrowed to int to pick the plural form, and as the format
        // argument. getPluralString(id, 3) picks the form for 3 and fills its placeholder with 3.
        return res().getQuantityString(id, (int) quantity, quantity);
    }

    public boolean getBoolean(int id) {
        return volatileResources.getBoolean(id);
    }

    public int getInteger(int id) {
        return volatileResources.getInteger(id);
    }

    public int getColor(int id) {
        return volatileResources.getColor(id);
    }

    public float getDimension(int id) {
        return volatileResources.getDimension(id);
    }

    public int getDimensionPixelSize(int id) {
        return volatileResources.getDimensionPixelSize(id);
    }

    public void getValue(int id, TypedValue outValue, boolean resolveRefs) {
        // Reads the raw value straight from Resources into the caller's outValue; with resolveRefs
        // true, references are followed to their final value.
        res().getValue(id, outValue, resolveRefs);
    }

    public String getResourceEntryName(int id) {
        return res().getResourceEntryName(id);
    }

    public boolean isTablet() {
        return Screen.isTablet();
    }

    public boolean isMobileEdition() {
        // Fully qualified because android.app.Application is imported under the same simple name.
        return com.velrotor.reader.Application.isMobileEdition();
    }

    public boolean isDebug() {
        return com.velrotor.reader.Application.isDebug();
    }
}
