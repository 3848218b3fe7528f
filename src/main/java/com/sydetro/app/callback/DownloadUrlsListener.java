/*
 * Receives the download URL entries returned for a requested list.
 */
package com.sydetro.app.callback;

import com.sydetro.app.util.bizapi.ds.ResDownloadUrl;

import java.util.List;

public interface DownloadUrlsListener {
    void onDownloadUrls(List<ResDownloadUrl> resDownloadUrls);
}
