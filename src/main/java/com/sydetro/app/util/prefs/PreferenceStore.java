/*
 * Wraps one private SharedPreferences file for string values. getString and putString are static
 * but read the prefs field that only the constructor fills, so getInstance must run once with a
 * Context before either is used.
 */
package com.sydetro.app.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

/**
 * 首选项存储
 */
public class PreferenceStore {
    private static PreferenceStore instance;
    private static SharedPreferences prefs;

    private PreferenceStore(@NonNull Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        }
    }

    public static PreferenceStore getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public static String getString(String key) {
        // A missing key yields an empty string, not null.
        return prefs.getString(key, "");
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
