package com.sydetro.app.model.page;

import java.util.List;

/**
 * Base drawing item; end <= 0 means not yet finished. The base versions of matching, filtering and
 * hit testing do nothing, and subclasses override them.
 */
public class Graphic {
    private String id;
    private int type;
    private String color;
    private long time;
    private long start;
    private long end;

    public Graphic(String id, int type, String color, long time, long start, long end) {
        this.id = id;
        this.type = type;
        this.color = color;
        this.time = time;
        this.start = start;
        this.end = end;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    /**
     * The colour travels in time: the constructors are called with the colour there.
     */
    public long getColor() {
        return time;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    /**
     * Only the first call sets end; later calls leave it unchanged.
     */
    public void finish(long time) {
        if (end <= 0) {
            end = time;
        }
    }

    public boolean isFinished() {
        return end > 0;
    }

    public boolean matches(TimeFilter f1, TimeFilter f2) {
        return true;
    }

    public Graphic filter(TimeFilter filter) {
        return this;
    }

    public boolean intersects(List<Point2> points) {
        return false;
    }
}
