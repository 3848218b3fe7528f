/*
 * Immutable board coordinate with a timestamp that time filters test point by point; the
 * two-argument constructor sets time to 0, as interpolation samples use.
 */
package com.sydetro.app.model.page;

public class BoardPoint {
    private float x;
    private float y;
    private long time;

    public BoardPoint(float x, float y) {
        this(x, y, 0);
    }

    public BoardPoint(float x, float y, long time) {
        this.x = x;
        this.y = y;
        this.time = time;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public long getTime() {
        return time;
    }
}
