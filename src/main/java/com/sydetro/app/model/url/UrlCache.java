/*
 * Resolves resource paths to download URLs through a process-wide cache in front of
 * DownloadUrlsRequest. A path is served from the cache only while its entry is at most 24 hours
 * old; otherwise the whole requested list goes out again, and every URL returned is stored with
 * the current time. fetchUrl is a one-path shortcut that falls back on fetchUrls. The map is only
 * used inside synchronized instance methods, while the singleton is created under a separate
 * static lock.
 */
package com.sydetro.app.model.url;

import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.callback.DownloadUrlsListener;
import com.sydetro.app.callback.DownloadUrlsRequest;
import com.sydetro.app.util.bizapi.ds.ResDownloadUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrlCache {
    /**
     * Guards creation of the single instance; the instance's own methods lock on the instance
     * instead.
     */
    private static Object lock = new Object();
    private static UrlCache instance = null;

    public static UrlCache getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new UrlCache();
            }
            return instance;
        }
    }

    /**
     * Keyed by path; stale entries are not removed, only skipped by lookups until a new response
     * overwrites them.
     */
    private Map<String, CachedUrl> urls = new HashMap<>();

    public void fetchUrl(String path, final UrlCallback callback, final ErrorHandler errorHandler) {
        // A hit calls back at once on the caller's thread; a miss goes through fetchUrls, which
        // checks the cache again, and passes on only the URL of the first entry returned.
        String url = getCachedUrl(path);
        if (url != null) {
            callback.onUrl(url);
            return;
        }

        List<String> paths = new ArrayList<>();
        paths.add(path);
        fetchUrls(paths, new DownloadUrlsListener(){
            @Override
            public void onDownloadUrls(List<ResDownloadUrl> urls) {
                callback.onUrl(urls.get(0).getUrl());
            }
        }, errorHandler);
    }

    public void fetchUrls(List<String> paths, final DownloadUrlsListener listener, final ErrorHandler errorHandler) {
        List<ResDownloadUrl> urls = getCachedUrls(paths);
        if (urls != null) {
            listener.onDownloadUrls(urls);
            return;
        }

        new DownloadUrlsRequest(paths, new DownloadUrlsListener() {
            @Override
            public void onDownloadUrls(List<ResDownloadUrl> urls) {
                cacheUrls(urls);
                listener.onDownloadUrls(urls);
            }
        }, errorHandler).fetchDownloadUrls();
    }

    private synchronized String getCachedUrl(String path) {
        CachedUrl url = urls.get(path);
        if (url == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, so an entry stored at time T is served through T +
        // 86,400,000 and refused one millisecond later.
        if (now - url.time > 24 * 60 * 60 * 1000) {
            return null;
        }
        return url.url;
    }

    /**
     * Returns null rather than a partial list as soon as one path is missing or older than 24 h.
     */
    private synchronized List<ResDownloadUrl> getCachedUrls(List<String> paths) {
        List<ResDownloadUrl> urls = new ArrayList<>();
        for (String path : paths) {
            CachedUrl cached = this.urls.get(path);
            // With paths [a, b] and only a fresh, the loop stops at b and both paths are requested
            // again; an empty paths list returns an empty list, so the listener is called without
            // any request.
            if (cached == null || System.currentTimeMillis() - cached.time > 24 * 60 * 60 * 1000) {
                urls = null;
                break;
            }
            urls.add(new ResDownloadUrl(path, cached.url));
        }
        return urls;
    }

    private synchronized void cacheUrls(List<ResDownloadUrl> urls) {
        for (ResDownloadUrl url : urls) {
            // A path returned again replaces its old entry and restarts its 24-hour window.
            this.urls.put(url.getPath(), new CachedUrl(url.getUrl(), System.currentTimeMillis()));
        }
    }

    public interface UrlCallback {
        void onUrl(String url);
    }

    private class CachedUrl {
        String url;
        long time;

        public CachedUrl(String url, long time) {
            this.url = url;
            this.time = time;
        }
    }
}
