/*
 * Forwards messages to L, taking the tag from the caller object or class instead of a fixed
 * string.
 */
package com.velrotor.reader.base.utils;

/** Logging for Kotlin code: the tag is the caller's class name. */
public final class Logging {

    private Logging() {
    }

    private static String tag(Object caller) {
        // A Class argument gives its own simple name, null gives "Logging", and any other object
        // gives its runtime class name.
        if (caller instanceof Class) {
            return ((Class<?>) caller).getSimpleName();
        }
        return caller == null ? "Logging" : caller.getClass().getSimpleName();
    }

    public static void debug(Object caller, String msg) {
        L.debug(tag(caller), msg);
    }

    public static void log(Object caller, String msg) {
        L.debug(tag(caller), msg);
    }

    public static void error(Object caller, String msg) {
        L.error(tag(caller), msg, null);
    }

    public static void error(Object caller, String msg, Throwable t) {
        L.error(tag(caller), msg, t);
    }

    public static void error(Throwable t, Class<?> caller) {
        // The throwable's message becomes the log text.
        L.error(tag(caller), t.getMessage(), t);
    }

    public static void logError(Object caller, String msg, Throwable t) {
        error(caller, msg, t);
    }
}
