/*
 * Copies a bitmap into the top-left corner of a square power-of-two bitmap, capped at 1024 per
 * side, and shrinks it when the needed size is larger. Width and height report the drawn image
 * inside that square.
 */
package com.sydetro.app.presentation.base.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

class TextureBitmap {
    private Bitmap bitmap;
    private int width;
    private int height;
    private int size;

    public TextureBitmap(Bitmap source) {
        int potSize = nextPowerOfTwo(source.getWidth(), source.getHeight());
        int maxSize = clampSize(potSize);

        // For a 1500x900 source, 2048 is clamped to 1024 and ratio is 2, so the image is drawn at
        // 750x450.
        float ratio = shrinkFactor(potSize, maxSize);

        this.bitmap = Bitmap.createBitmap(maxSize, maxSize, source.getConfig());
        this.width = (int)(source.getWidth() / ratio);
        this.height = (int)(source.getHeight() / ratio);
        this.size = maxSize;

        Rect srcRect = new Rect(0, 0, source.getWidth(), source.getHeight());
        Rect destRect = new Rect(0, 0, width, height);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(source, srcRect, destRect, null);
    }

    public Bitmap getBitmap(){
        return bitmap;
    }

    public int getSize(){
        return size;
    }

    public int getWidth(){
        return this.width;
    }

    public int getHeight(){
        return this.height;
    }

    private int nextPowerOfTwo(int width, int height) {
        int size = 1;
        // Smallest power of two covering both sides; zero sizes give 1.
        while (size < width || size < height) {
            size *= 2;
        }
        return size;
    }

    private int clampSize(int size) {
        return size >= 1024 ? 1024 : size;
    }

    private float shrinkFactor(int size, int clampedSize) {
        return (float) size / (float) clampedSize;
    }
}
