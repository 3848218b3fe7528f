package com.sydetro.app.presentation.base.loader.glideext;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

public class UrlModelLoader implements StreamModelLoader<GlideUrlModel> {
    /**
     * The full URL, query included, is used for the fetch. Only getId() answers with the stripped URL,
     * so two URLs that differ only after the last '?' give the same getId() value. width and height
     * are ignored.
     */
    @Override
    public DataFetcher<InputStream> getResourceFetcher(final GlideUrlModel model, int width, int height) {
        return new HttpUrlFetcher(new com.bumptech.glide.load.model.GlideUrl(model.getUrl())) {

            @Override
            public String getId() {
                return model.getStrippedUrl();
            }
        };
    }

    /**
     * Returns a new loader on every call. multiFactory is not used.
     */
    public static class Factory implements ModelLoaderFactory<GlideUrlModel, InputStream> {
        @Override
        public ModelLoader<GlideUrlModel, InputStream> build(Context context, com.bumptech.glide.load.model.GenericLoaderFactory multiFactory) {
            return new UrlModelLoader();
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
