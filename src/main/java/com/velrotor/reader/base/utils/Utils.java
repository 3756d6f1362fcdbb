/*
 * Any Closeable is closed while null is ignored and close failures are swallowed; the other two
 * methods are aliases.
 */
package com.velrotor.reader.base.utils;

import java.io.Closeable;
import java.io.IOException;

/** Closing streams and responses without failing. */
public final class Utils {

    private Utils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException and RuntimeException are swallowed; Errors still propagate.
                closeable.close();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    public static void closeResponse(Closeable response) {
        closeQuietly(response);
    }

    public static void closeStream(Closeable stream) {
        closeQuietly(stream);
    }
}
