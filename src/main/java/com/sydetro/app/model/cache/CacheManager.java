/*
 * Picks and empties the app cache directory. It prefers external storage when that is mounted or
 * not removable, and falls back to internal storage otherwise. setContext must be called before
 * either public method, since both read the stored context.
 */
package com.sydetro.app.model.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CacheManager {
    private Context context;
    private static CacheManager instance;

    private CacheManager() {}

    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getCachePath() {
        return isExternalStorageAvailable() ? context.getExternalCacheDir().getPath()
                : context.getCacheDir().getPath();
    }

    public void clearCache() {
        if (isExternalStorageAvailable()) {
            // External storage, when present, is cleared in addition to the internal cache
            // directory, which is cleared in every case.
            clearDirectory(new File(context.getExternalCacheDir().getPath()));
        }
        clearDirectory(new File(context.getCacheDir().getPath()));
    }

    private boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable();
    }

    private static void clearDirectory(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            // Only direct children are removed; File.delete fails on a non-empty subdirectory, so
            // nested content remains.
            for (File child : dir.listFiles()) {
                child.delete();
            }
        }
    }
}
