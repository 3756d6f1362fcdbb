/*
 * Every log line goes to logcat and, once init has picked a file, is also appended with a
 * timestamp to current.log. init and write are both synchronized on the class, so rotation never
 * happens in the middle of a line and lines from different threads do not interleave. The level
 * helpers differ only in the level letter and whether they pass a throwable, and several are
 * aliases of another.
 */
package com.velrotor.reader.base.utils;

import android.content.Context;
import android.util.Log;

import com.velrotor.reader.Application;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log. Lines go to logcat and to current.log in the external files folder; the log of
 * the previous run is kept as previous.log (both are mailed from the version screen).
 */
public final class L {

    /**
     * Null until init finds an external files folder; while it is null, lines reach logcat only.
     */
    private static File logFile;

    private L() {
    }

    /** Starts a new current.log and keeps the last one as previous.log. */
    public static synchronized void init(Context context) {
        File dir = context.getExternalFilesDir(null);
        // With no external folder the file log stays off and lines go to logcat only.
        if (dir == null) {
            return;
        }
        File current = new File(dir, "current.log");
        File previous = new File(dir, "previous.log");
        if (current.exists()) {
            // The old previous.log is removed first so the rename has no file in its way; later
            // writes then create a fresh current.log.
            previous.delete();
            current.renameTo(previous);
        }
        logFile = current;
    }

    public static boolean isLoggingEnabled() {
        // False before the application context exists; otherwise true in a debug build or when
        // debug mode is switched on in the debug settings.
        return Application.getAppContext() != null && (Application.isDebug() || DebugPrefsUtil.isDebugModeEnabled());
    }

    private static synchronized void write(String level, String tag, String msg, Throwable t) {
        if (logFile == null) {
            return;
        }
        // The file is opened in append mode and closed again for each line; a failed write is
        // dropped, so logging never throws.
        try (PrintWriter out = new PrintWriter(new FileWriter(logFile, true))) {
            out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + level + "/" + tag + ": " + msg);
            if (t != null) {
                t.printStackTrace(out);
            }
        } catch (IOException ignored) {
        }
    }

    public static void verbose(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" for logcat.
        Log.v(tag, String.valueOf(msg));
        write("V", tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        write("D", tag, msg, null);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg, Throwable t) {
        Log.i(tag, String.valueOf(msg), t);
        write("I", tag, msg, t);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        write("W", tag, msg, null);
    }

    public static void warning(String tag, String msg) {
        warn(tag, msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void warnException(String tag, String msg, Throwable t) {
        Log.w(tag, String.valueOf(msg), t);
        write("W", tag, msg, t);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
        write("E", tag, msg, t);
    }

    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void logException(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }
}
