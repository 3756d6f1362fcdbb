package com.velrotor.reader.base.utils;

import android.text.TextUtils;

import java.util.Locale;

/** Small text helpers. */
public final class StringHelper {

    private StringHelper() {
    }

    /** The text with its first letter in upper case. */
    public static String capitalize(String text) {
        // Null and "" are returned as given.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // Upper case uses the device locale, so the result is language dependent: in Turkish, "i"
        // becomes "İ".
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    public static String join(Iterable<String> parts, String separator) {
        // Null parts give "" instead of an exception.
        return parts == null ? "" : TextUtils.join(separator, parts);
    }
}
