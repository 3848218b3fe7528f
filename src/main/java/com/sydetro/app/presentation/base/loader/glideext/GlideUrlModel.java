/*
 * Holds an image URL and can return it cut off at its last '?', so "a/b.png?t=1" gives "a/b.png"
 * and a URL with no '?' comes back whole.
 */
package com.sydetro.app.presentation.base.loader.glideext;

public class GlideUrlModel {
    private final String url;

    public GlideUrlModel(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getStrippedUrl() {
        return url.contains("?") ? url.substring(0, url.lastIndexOf("?")) : url;
    }
}
