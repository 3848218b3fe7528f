package com.sydetro.app.model.download;

import com.sydetro.app.error.ApiError;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.model.cache.CacheManager;
import com.sydetro.app.model.url.UrlCache;
import com.liulishuo.filedownloader.a_2;
import com.liulishuo.filedownloader.i;
import com.liulishuo.filedownloader.q;

/**
 * cancel and startDownload share the object lock, so a cancel that lands during URL resolution
 * keeps the download from starting.
 */
class DownloadTask implements DownloadManager.Cancelable {
    private final String url;
    private final DownloadManager.ProgressListener progressListener;
    private final DownloadManager.UrlCallback urlCallback;
    private final ErrorHandler errorCallback;
    private a_2 task;
    private boolean cancelled;

    public DownloadTask(String url, DownloadManager.ProgressListener progressListener,
                        DownloadManager.UrlCallback urlCallback, ErrorHandler errorCallback) {
        this.url = url;
        this.progressListener = progressListener;
        this.urlCallback = urlCallback;
        this.errorCallback = errorCallback;
    }

    public void start() {
        // Reset here, so calling start again after cancel downloads anew.
        cancelled = false;
        // Resolve the real download address first, then download it.
        UrlCache.getInstance().fetchUrl(url, new UrlCache.UrlCallback() {
            @Override
            public void onUrl(String url) {
                // This url is the resolved address and hides the field.
                startDownload(url);
            }
        }, errorCallback);
    }

    @Override
    public synchronized void cancel() {
        cancelled = true;
        if (task != null) {
            task.d();
            // Cleared so a repeated cancel does nothing more.
            task = null;
        }
    }

    private synchronized void startDownload(String rawUrl) {
        if (!cancelled) {
            task = q.a().a(rawUrl)
                    .a(CacheManager.getInstance().getCachePath(), true)
                    .a(new i() {
                        @Override
                        protected void a(a_2 task, int etag, int soFar) {
                        }

                        @Override
                        protected void a(a_2 task, Throwable e) {
                            // Every failure is reported with code -1 and the throwable's text.
                            errorCallback.onError(new ApiError(-1, e.toString()));
                        }

                        @Override
                        protected void a(a_2 task) {
                            // urlCallback receives task.l(), not the URL given to start.
                            urlCallback.onUrl(task.l());
                        }

                        @Override
                        protected void b(a_2 task) {
                        }

                        @Override
                        protected void b(a_2 task, int soFar, int total) {
                            // ProgressListener takes the total first, then the amount so far.
                            progressListener.onProgress(total, soFar);
                        }

                        @Override
                        protected void c(a_2 task, int etag, int soFar) {
                        }
                    });
            task.c();
        }
    }
}
