/*
 * Singleton entry point that starts one DownloadTask per download call and returns it as a
 * Cancelable so the caller can stop it. The nested interfaces are the callbacks the task reports
 * through: progress as total and current amounts, and UrlCallback, which receives the downloaded
 * file's path on completion.
 */
package com.sydetro.app.model.download;

import android.content.Context;

import com.sydetro.app.error.ErrorHandler;

public class DownloadManager {
    public interface Cancelable {
        void cancel();
    }

    public interface ProgressListener {
        void onProgress(long total, long cur);
    }

    public interface UrlCallback {
        void onUrl(String url);
    }

    private static DownloadManager instance;
    private Context context;

    private DownloadManager() {}

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public Cancelable download(String rawUrl, ProgressListener progressListener,
                               UrlCallback urlCallback, ErrorHandler errorCallback) {
        DownloadTask task = new DownloadTask(rawUrl, progressListener, urlCallback, errorCallback);
        task.start();
        return task;
    }
}
