/*
 * Gson model holding one stored path and its download URL under the JSON keys path and url; both
 * fields are @Expose, so they take part even when Gson honors only exposed fields.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A signed download address for one stored path.
 */
public class ResDownloadUrl {
    @Expose
    @SerializedName("path")
    private String path;

    @Expose
    @SerializedName("url")
    private String url;

    public ResDownloadUrl() {
    }

    public ResDownloadUrl(String path, String url) {
        this.path = path;
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }
}
