package com.sydetro.app.presentation.base.loader.glideext;

import android.content.Context;

import com.bumptech.glide.e.a_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.h_2;

import java.io.InputStream;

/**
 * Only the second overload does any work: it pairs GlideUrlModel with a loader factory.
 */
public class QModule implements a_2 {

    /**
     * Left empty, so no options are applied to the builder.
     */
    @Override
    public void a(Context context, h_2 builder) {

    }

    @Override
    public void a(Context context, g_2 registry) {
        // Pairs GlideUrlModel with InputStream through UrlModelLoader.Factory.
        registry.a(GlideUrlModel.class, InputStream.class, new UrlModelLoader.Factory());
    }
}
