package com.sydetro.app.presentation.base.loader.glideext;

import android.content.Context;

import com.bumptech.glide.load.a.c_2;
import com.bumptech.glide.load.a.f_2;
import com.bumptech.glide.load.c.b.d_2;
import com.bumptech.glide.load.c.j;
import com.bumptech.glide.load.c.k;

import java.io.InputStream;

public class UrlModelLoader implements d_2<GlideUrlModel> {
    /**
     * The full URL, query included, is used for the fetch. Only b() answers with the stripped URL,
     * so two URLs that differ only after the last '?' give the same b() value. width and height
     * are ignored.
     */
    @Override
    public c_2<InputStream> a(final GlideUrlModel model, int width, int height) {
        return new f_2(new com.bumptech.glide.load.c.d_2(model.getUrl())) {

            @Override
            public String b() {
                return model.getStrippedUrl();
            }
        };
    }

    /**
     * Returns a new loader on every call. multiFactory is not used.
     */
    public static class Factory implements k<GlideUrlModel, InputStream> {
        @Override
        public j<GlideUrlModel, InputStream> a(Context context, com.bumptech.glide.load.c.c_2 multiFactory) {
            return new UrlModelLoader();
        }

        @Override
        public void a() {
            // Do nothing.
        }
    }
}
