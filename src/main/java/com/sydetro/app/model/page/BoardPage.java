/*
 * Models one board page: its identity, a Snapshot for its bitmap and the graphics drawn on it.
 * Graphics live in two structures kept together by addGraphic and setGraphics, a list giving draw
 * order and a map for lookup by id. filter builds a new page for a time window, and filter,
 * findIntersecting and hasGraphicDiffering walk only the list, so only graphics in the current
 * order take part. The page does no locking itself; PageManager calls it while holding its own
 * lock.
 */
package com.sydetro.app.model.page;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class BoardPage {
    private String id;
    private String name;
    private Snapshot canvas;
    private int creator;
    private long start;
    private long end;

    public BoardPage(String id, String name, int creator, long start, long end) {
        this(id, name, new Snapshot(), creator, start, end);
    }

    public BoardPage(String id, String name, Snapshot canvas, int creator, long start, long end) {
        this.id = id;
        this.name = name;
        this.canvas = canvas;
        this.creator = creator;
        this.start = start;
        this.end = end;
    }

    public PageInfo toInfo() {
        return new PageInfo(id, name, canvas, creator);
    }

    public String getId() {
        return id;
    }

    public Snapshot getCanvas() {
        return canvas;
    }

    public void setBitmap(Bitmap bitmap) {
        canvas.setBitmap(bitmap);
    }

    /**
     * The list sets order and is what filtering, hit testing and comparison walk; the map answers
     * getGraphic. A repeated id appears twice in the list but once in the map, bound to the later
     * graphic.
     */
    private LinkedList<Graphic> graphics = new LinkedList<>();
    private HashMap<String, Graphic> graphicsById = new HashMap<>();

    public void addGraphic(Graphic graphic) {
        graphics.add(graphic);
        graphicsById.put(graphic.getId(), graphic);
    }

    /**
     * The new order is built from the map alone. Graphics whose ids are not listed leave the list
     * but stay findable by id; ids not known here (yet) are skipped.
     */
    public void reorderGraphics(List<String> gids) {
        // A fresh list is built rather than clearing the old one, so a list handed out earlier by
        // getGraphics keeps the previous order.
        graphics = new LinkedList<>();
        for (String gid : gids) {
            Graphic graphic = graphicsById.get(gid);
            if (graphic != null) {
                graphics.add(graphic);
            }
        }
    }

    public Graphic getGraphic(String gid) {
        return graphicsById.get(gid);
    }

    public LineGraphic getLineGraphic(String gid) {
        // Throws ClassCastException when the id names a graphic that is not a LineGraphic; an
        // unknown id gives null.
        return (LineGraphic) getGraphic(gid);
    }

    /**
     * True as soon as one listed graphic looks different under the two filters; a plain Graphic
     * always counts, since its differs returns true.
     */
    public boolean hasGraphicDiffering(TimeFilter f1, TimeFilter f2) {
        for (Graphic graphic : graphics) {
            if (graphic.differs(f1, f2)) {
                return true;
            }
        }
        return false;
    }

    public BoardPage filter(TimeFilter filter) {
        // The copy shares this page's Snapshot, so a bitmap set on either shows on both. Graphics
        // whose span the filter rejects are left out, and the rest go through their own filter,
        // which for a plain Graphic returns the same object.
        BoardPage page = new BoardPage(id, name, canvas, creator, start, end);
        for (Graphic graphic : graphics) {
            if (filter.accepts(graphic.getStart(), graphic.getEnd())) {
                page.addGraphic(graphic.filter(filter));
            }
        }
        return page;
    }

    public List<Graphic> getGraphics() {
        return graphics;
    }

    public void setGraphics(List<Graphic> graphics) {
        // Copying the argument first keeps the loop working when it is this page's own list, which
        // clear() would otherwise empty before it is read.
        graphics = new ArrayList<>(graphics);
        this.graphics.clear();
        this.graphicsById.clear();
        for (Graphic g : graphics) {
            this.graphics.add(g);
            this.graphicsById.put(g.getId(), g);
        }
    }

    public List<String> findIntersecting(List<BoardPoint> points) {
        List<String> gids = new ArrayList<>();
        for (Graphic graphic : graphics) {
            // Only unfinished graphics, those with end <= 0, are tested, so a completed stroke is
            // never reported here.
            if (!graphic.isFinished() && graphic.intersects(points)) {
                gids.add(graphic.getId());
            }
        }
        return gids;
    }
}
