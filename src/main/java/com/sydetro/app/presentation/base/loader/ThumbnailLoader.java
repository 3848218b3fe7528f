package com.sydetro.app.presentation.base.loader;

import android.graphics.Bitmap;

import com.bumptech.glide.g.a.c_2;
import com.bumptech.glide.g.b.g;
import com.sydetro.app.error.ErrorHandler2;
import com.sydetro.app.model.image.source.BitmapSource;
import com.sydetro.app.presentation.base.loader.glideext.GlideUrlModel;

public class ThumbnailLoader implements BitmapSource {

    private int width;
    private int height;

    /**
     * Holds the error handler passed to the constructor; it is forwarded to loadGif.
     */
    private ErrorHandler2 callback;

    public ThumbnailLoader(int width, int height, ErrorHandler2 errorHandler) {
        this.width = width;
        this.height = height;
        this.callback = errorHandler;
    }

    @Override
    public void load(String key, String url, final BitmapSource.Callback callbackBitmap) {
        // The request arrives on ImageLoader's handler thread, where this target is attached to
        // it.
        ImageLoader.getInstance().loadGif(url,
                new com.sydetro.app.presentation.base.loader.ImageLoader.BitmapCallback() {
                    @Override
                    public void onBitmapReady(com.bumptech.glide.b_2<GlideUrlModel> drawable) {
                        drawable
                                .a(com.bumptech.glide.load.b.b_2.ALL)
                                .a(new g<Bitmap>(1, height) {
                                    @Override
                                    public void a(Bitmap bitmap, c_2<? super Bitmap> glideAnimation) {
                                        // Each bitmap the target receives goes straight to the
                                        // caller's callback.
                                        callbackBitmap.onBitmapReady(bitmap);
                                    }
                                });
                    }
                },
                callback);
    }
}
