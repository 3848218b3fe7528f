/*
 * Downloads a file in two steps: start asks UrlCache to resolve the given address, and the
 * resolved address is then downloaded into the cache directory with FileDownloader. cancel and
 * startDownload are synchronized on the task and share the cancelled flag and the task field. A
 * cancel before the address resolves keeps the download from starting, and a later cancel pauses
 * it.
 */
package com.sydetro.app.model.download;

import com.sydetro.app.error.ApiError;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.model.cache.CacheManager;
import com.sydetro.app.model.url.UrlCache;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

class DownloadTask implements DownloadManager.Cancelable {
    private final String url;
    private final DownloadManager.ProgressListener progressListener;
    private final DownloadManager.UrlCallback urlCallback;
    private final ErrorHandler errorCallback;
    private BaseDownloadTask task;
    /**
     * Cleared by start and set by cancel; checked under the task's lock before any download
     * begins.
     */
    private boolean cancelled;

    public DownloadTask(String url, DownloadManager.ProgressListener progressListener,
                        DownloadManager.UrlCallback urlCallback, ErrorHandler errorCallback) {
        this.url = url;
        this.progressListener = progressListener;
        this.urlCallback = urlCallback;
        this.errorCallback = errorCallback;
    }

    public void start() {
        cancelled = false;
        // Resolve the real download address first, then download it.
        UrlCache.getInstance().fetchUrl(url, new UrlCache.UrlCallback() {
            @Override
            public void onUrl(String url) {
                startDownload(url);
            }
        }, errorCallback);
    }

    @Override
    public synchronized void cancel() {
        cancelled = true;
        if (task != null) {
            // Pausing stops the transfer; the listener's paused callback is empty, so the caller
            // gets no notice of the cancel.
            task.pause();
            task = null;
        }
    }

    private synchronized void startDownload(String downloadUrl) {
        if (!cancelled) {
            task = FileDownloader.getImpl().create(downloadUrl)
                    .setPath(CacheManager.getInstance().getCachePath(), true)
                    .setListener(new FileDownloadListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int etag, int soFar) {
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            // Each download failure reaches the caller as an ApiError with code -1
                            // and the throwable's text.
                            errorCallback.dispatch(new ApiError(-1, e.toString()));
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            // urlCallback receives task.getTargetFilePath(), not the URL given to start.
                            urlCallback.onUrl(task.getTargetFilePath());
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFar, int total) {
                            // The library reports (soFar, total) but the listener takes (total,
                            // cur), hence the swapped order.
                            progressListener.onProgress(total, soFar);
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int etag, int soFar) {
                        }
                    });
            task.start();
        }
    }
}
