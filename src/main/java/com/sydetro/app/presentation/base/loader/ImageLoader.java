/*
 * Process-wide loader that turns an image URL into a Glide request for the caller to finish. Each
 * load resolves the URL through UrlCache, then posts to a handler that wraps the path in a
 * GlideUrlModel, builds the request and passes it to the caller's callback, which sets a target
 * and starts it. init must be called with a Context before any load, pause or resume, since every
 * Glide call uses it. Each request gets a listener that only logs and returns false, so Glide's
 * default handling still runs.
 */
package com.sydetro.app.presentation.base.loader;

import android.content.Context;
import android.os.Handler;

import com.a.a.d_2;
import com.a.a.e_2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.model.url.UrlCache;
import com.sydetro.app.presentation.base.loader.glideext.GlideUrlModel;

public class ImageLoader {

    private static final d_2 LOG = e_2.a(ImageLoader.class.getSimpleName()).a();
    private static ImageLoader instance;

    /**
     * Creates the single instance lazily under the lock, so concurrent first calls end up sharing
     * one object.
     */
    public static ImageLoader getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new ImageLoader();
            }
            return instance;
        }
    }

    /**
     * Static fields are initialized in textual order when the class loads, so the lock exists
     * before any getInstance call runs.
     */
    private static Object lock = new Object();

    private Context context;

    private ImageLoader() {
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Built when the singleton is constructed, so it is bound to the Looper of the thread that
     * first called getInstance; request building runs there, not on whatever thread UrlCache calls
     * back on.
     */
    private Handler handler = new Handler();

    public void loadImage(String url, final DrawableCallback callback, final ErrorHandler errorHandler) {
        UrlCache.getInstance().fetchUrl(url, new UrlCache.UrlCallback() {
            @Override
            public void onUrl(final String path) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        com.bumptech.glide.DrawableTypeRequest drawable
                                = Glide.with(context)
                                .load(path == null ? null : new GlideUrlModel(path));

                        drawable.listener(new GlideRequestListener());

                        // The request is not started here; the callback chooses its target and
                        // size.
                        callback.onDrawableReady(drawable);
                    }
                });
            }
        }, errorHandler);
    }

    public void loadBitmap(String url, final BitmapCallback callback, final ErrorHandler errorHandler) {
        UrlCache.getInstance().fetchUrl(url, new UrlCache.UrlCallback() {
            @Override
            public void onUrl(final String path) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        com.bumptech.glide.BitmapTypeRequest<GlideUrlModel> request
                                = Glide.with(context)
                                .load(new GlideUrlModel(path))
                                .asBitmap();

                        request.listener(new GlideRequestListener());

                        callback.onBitmapReady(request);
                    }
                });
            }
        }, errorHandler);
    }

    /**
     * Pause and resume act on requests tracked for the Context given to init.
     */
    public void resume() {
        Glide.with(context).resumeRequests();
    }

    public void pause() {
        Glide.with(context).pauseRequests();
    }

    private class GlideRequestListener<T, R> implements com.bumptech.glide.request.RequestListener<T, R> {
        @Override
        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
            LOG.a(String.format("onException(%s, %s, %s)", model, target, isFirstResource), e);
            // Returning false leaves the failure to Glide's normal handling, such as an error
            // placeholder.
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource,
                         Object model,
                         Target target,
                         boolean isFromMemoryCache,
                         boolean isFirstResource) {
            LOG.a("onResourceReady(%s, %s, %s, %s, %s)",
                    resource,
                    model,
                    target,
                    isFromMemoryCache,
                    isFirstResource);
            // Returning false lets Glide deliver the resource to the target as usual.
            return false;
        }
    }

    /**
     * Receives an unstarted bitmap request; the implementer must call into or a similar method to
     * run it.
     */
    public interface BitmapCallback {
        void onBitmapReady(com.bumptech.glide.BitmapTypeRequest<GlideUrlModel> request);
    }

    public interface DrawableCallback {
        void onDrawableReady(com.bumptech.glide.DrawableTypeRequest<GlideUrlModel> drawable);
    }
}
