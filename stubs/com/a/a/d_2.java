// Stand-in for the outside logging library's logger (obfuscated com.a.a.d_2), writing to android.util.Log.
// a = debug, b = info, d = error; a(String, Throwable) logs the message with the stack trace.
// A message is formatted only when arguments are given, so pre-built strings may hold '%'.
package com.a.a;

import android.util.Log;

public class d_2 {

    private final String tag;

    d_2(String tag) {
        this.tag = tag;
    }

    public void a(String message) {
        Log.d(tag, String.valueOf(message));
    }

    public void a(String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public void a(String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    public void b(String message) {
        Log.i(tag, String.valueOf(message));
    }

    public void b(String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public void d(String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    private static String format(String format, Object[] args) {
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        return String.format(format, args);
    }
}
