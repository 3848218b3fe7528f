/*
 * Declares the asynchronous contract for fetching a page bitmap by id and URL.
 */
package com.sydetro.app.model.board.preload;

import android.graphics.Bitmap;

public interface ImageLoader {

    void load(String id, String url, BitmapCallback callback);

    interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }
}
