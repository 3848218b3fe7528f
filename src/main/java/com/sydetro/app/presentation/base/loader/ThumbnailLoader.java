/*
 * Adapts the app's ImageLoader to the board preloader's loader interface. Each load resolves the
 * URL to a bitmap request, caches both source and result on disk, decodes at the width and height
 * fixed at construction, and passes the bitmap to the preload callback. Errors from URL resolution
 * go to the handler given to the constructor.
 */
package com.sydetro.app.presentation.base.loader;

import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.presentation.base.loader.glideext.GlideUrlModel;

public class ThumbnailLoader implements com.sydetro.app.model.board.preload.ImageLoader {

    private int width;
    private int height;

    /**
     * Holds the error handler passed to the constructor; it is forwarded to loadBitmap.
     */
    private ErrorHandler errorHandler;

    public ThumbnailLoader(int width, int height, ErrorHandler errorHandler) {
        this.width = width;
        this.height = height;
        this.errorHandler = errorHandler;
    }

    @Override
    public void load(String key, String url, final com.sydetro.app.model.board.preload.ImageLoader.BitmapCallback callbackBitmap) {
        ImageLoader.getInstance().loadBitmap(url,
                new com.sydetro.app.presentation.base.loader.ImageLoader.BitmapCallback() {
                    @Override
                    public void onBitmapReady(com.bumptech.glide.BitmapTypeRequest<GlideUrlModel> request) {
                        // DiskCacheStrategy.ALL keeps both the original download and the resized
                        // bitmap on disk, so later loads at the same size skip decoding.
                        request
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                                .into(new SimpleTarget<Bitmap>(width, height) {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                        // Only success reaches the preload callback; on a decode
                                        // failure ImageLoader's listener logs it and this method
                                        // is never called.
                                        callbackBitmap.onBitmapReady(bitmap);
                                    }
                                });
                    }
                },
                errorHandler);
    }
}
