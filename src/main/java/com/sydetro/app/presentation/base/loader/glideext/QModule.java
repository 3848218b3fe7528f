package com.sydetro.app.presentation.base.loader.glideext;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Only registerComponents does any work: it pairs GlideUrlModel with a loader factory.
 */
public class QModule implements GlideModule {

    /**
     * Left empty, so no options are applied to the builder.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

    }

    @Override
    public void registerComponents(Context context, Glide registry) {
        // Pairs GlideUrlModel with InputStream through UrlModelLoader.Factory.
        registry.register(GlideUrlModel.class, InputStream.class, new UrlModelLoader.Factory());
    }
}
