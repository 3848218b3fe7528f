/*
 * Carries one drawn item's id, creator, kind, colour and start/end times; after construction only
 * end can change, through finish. The time filters decide visibility from getStart and getEnd, and
 * PageManager finishes graphics by id.
 */
package com.sydetro.app.model.page;

import java.util.List;

/**
 * Base drawing item; end <= 0 means not yet finished. The base versions of comparing, filtering and
 * hit testing do nothing, and subclasses override them.
 */
public class Graphic {
    private String id;
    private int creator;
    private String kind;
    private long color;
    private long start;
    private long end;

    public Graphic(String id, int creator, String kind, long color, long start, long end) {
        this.id = id;
        this.creator = creator;
        this.kind = kind;
        this.color = color;
        this.start = start;
        this.end = end;
    }

    public String getId() {
        return id;
    }

    public int getCreator() {
        return creator;
    }

    public long getColor() {
        return color;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public void finish(long time) {
        // Only an open graphic takes the time; once end is positive, later calls keep the first
        // end.
        if (end <= 0) {
            end = time;
        }
    }

    public boolean isFinished() {
        return end > 0;
    }

    public boolean differs(TimeFilter f1, TimeFilter f2) {
        return true;
    }

    public Graphic filter(TimeFilter filter) {
        return this;
    }

    public boolean intersects(List<BoardPoint> points) {
        return false;
    }
}
