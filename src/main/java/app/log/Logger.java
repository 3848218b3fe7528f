/*
 * Wraps android.util.Log so every level goes through log, which writes one println entry.
 */
package app.log;

import android.util.Log;

/**
 * The app layer's log, written to android.util.Log. Levels are android.util.Log's (4 info, 5 warn,
 * 6 error).
 */
public class Logger {
    public static void log(int level, String tag, String msg, Throwable tr) {
        // Log.println takes no throwable, so its stack trace is appended on a new line; with tr
        // null the message is written alone.
        Log.println(level, tag, tr == null ? msg : msg + '\n' + Log.getStackTraceString(tr));
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(Log.WARN, tag, msg, tr);
    }
}
