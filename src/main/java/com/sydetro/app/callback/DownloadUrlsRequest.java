/*
 * Sends a list of URLs given at construction to the download-URL API and passes the reply entries
 * to the listener as a List. Errors go to the given ErrorHandler.
 */
package com.sydetro.app.callback;

import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.util.bizapi.Handler;
import com.sydetro.app.util.bizapi.ds.ReqValues;
import com.sydetro.app.util.bizapi.ds.ResDownloadUrl;

import java.util.Arrays;
import java.util.List;

public class DownloadUrlsRequest {
    /**
     * The list is kept by reference, so changes the caller makes to it before a fetch show up in
     * the request.
     */
    private List<String> urls;
    private ApiCaller api;

    public DownloadUrlsRequest(List<String> urls, final DownloadUrlsListener listener, ErrorHandler errorHandler) {
        this.urls = urls;
        this.api = new ApiCaller(new Handler() {
            @Override
            public void data(Object res) {
                ResDownloadUrl[] downloadUrls = (ResDownloadUrl[]) res;
                listener.onDownloadUrls(Arrays.asList(downloadUrls));
            }
        }, errorHandler);
    }

    public void fetchDownloadUrls() {
        api.call("misc_get_cos_download_url", new ReqValues(urls), ResDownloadUrl[].class);
    }
}
