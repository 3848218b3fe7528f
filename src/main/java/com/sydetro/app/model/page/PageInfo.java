package com.sydetro.app.model.page;

/**
 * Page summary for listings. The snapshot is the page's own, and zoom receives the page's type.
 */
public class PageInfo {
    private String id;
    private String name;
    private Snapshot canvas;
    private int zoom;

    public PageInfo(String id, String name, Snapshot canvas, int zoom) {
        this.id = id;
        this.name = name;
        this.canvas = canvas;
        this.zoom = zoom;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Snapshot getCanvas() {
        return canvas;
    }
}
