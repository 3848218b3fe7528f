/*
 * Maps board and image coordinates into a view where x spans plus and minus width/height of the
 * viewport and y spans -1 to 1, and turns packed colors into glColor4f values.
 */
package com.sydetro.app.presentation.base.gl;

import javax.microedition.khronos.opengles.GL10;

import com.sydetro.app.model.page.Graphic;

class Projection {
    final float bottom = -1f;
    final float top = 1f;
    final float near = -100f;
    final float far = 100f;
    final float centerX = 0f;
    final float centerY = 0f;
    final float scaleX = 1f;
    final float offsetX = 0f;
    final float offsetY = 0f;
    final float offsetZ = 0f;
    final float rotation = 0f;
    final float scaleZ = 1f;
    final float skew = 0f;
    final float scaleY = 1f;
    final float scaleW = 1f;
    final float alpha = 1f;
    final float gain = 1f;
    final float lineWidth = 0.008f;

    float minX = -1;
    float maxX = 1;

    public Projection() {
    }

    public void setViewport(int width, int height) {
        if (width != 0 && height != 0) {
            // A 1600x800 surface gives -2 to 2; a zero size keeps the previous span.
            minX = -(float) width / height;
            maxX = (float) width / height;
        }
    }

    /**
     * With a 1600x800 surface and a 600x400 image, scaleX 4/600 exceeds scaleY 2/400, so realDw =
     * 2 * 600 / 400 = 3 and the rectangle spans x -1.5 to 1.5, y -1 to 1.
     */
    public FloatRect computeBounds(int width, int height) {
        float dw = maxX - minX;
        float dh = top - bottom;
        float scaleX, scaleY;
        if (dw == 0 || width == 0) {
            scaleX = 1;
        } else {
            scaleX = dw / width;
        }
        if (dh == 0 || height == 0) {
            scaleY = 1;
        } else {
            scaleY = dh / height;
        }
        float realDw = maxX - minX;
        float realDh = top - bottom;
        if (scaleX < scaleY) {
            realDh = scaleX * dh / scaleY;
        } else {
            realDw = scaleY * dw / scaleX;
        }

        float dkw = (dw - realDw) / 2;
        float dkh = (dh - realDh) / 2;
        FloatRect rect = new FloatRect();
        rect.left = minX + dkw;
        rect.right = maxX - dkw;
        rect.bottom = bottom + dkh;
        rect.top = top - dkh;

        return rect;
    }

    /**
     * A point is scaled by 2, shifted by (minX, -1), then flipped in y: board (0,0) lands at
     * (minX, 1), the top-left corner, and y grows downward.
     */
    public void apply(GL10 gl) {
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glRotatef(180f, 1f, 0, 0);
        gl.glTranslatef(minX, bottom, 0f);
        gl.glScalef(top - bottom, top - bottom, 1f);
    }


    /**
     * Bytes run red, green, blue, alpha from high to low, each scaled from 0-255 to 0-1.
     */
    public void applyColor(GL10 gl, Graphic graphic) {
        long color = graphic.getColor();
        gl.glColor4f(toUnit((color & 0xFF000000) >> 24), toUnit((color & 0x00FF0000) >> 16), toUnit((color & 0x0000FF00) >> 8), toUnit((color & 0x000000FF)));
    }

    private float toUnit(long v) {
        return v / 255f;
    }
}
