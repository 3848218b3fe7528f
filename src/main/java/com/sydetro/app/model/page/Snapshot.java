/*
 * Holds a page's bitmap under the snapshot's own lock; whenReady calls the listener at once, still
 * holding that lock, only if a bitmap is set, and keeps nothing otherwise.
 */
package com.sydetro.app.model.page;

import android.graphics.Bitmap;

public class Snapshot {
    private Bitmap bitmap = null;

    public synchronized void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public synchronized void whenReady(BitmapListener listener) {
        if (bitmap != null) {
            listener.onBitmap(bitmap);
        }
    }

    public synchronized boolean hasBitmap() {
        return bitmap != null;
    }

    public interface BitmapListener {
        void onBitmap(Bitmap bitmap);
    }
}
