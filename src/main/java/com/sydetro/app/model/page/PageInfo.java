package com.sydetro.app.model.page;

/**
 * Page summary for listings. The snapshot is the page's own.
 */
public class PageInfo {
    private String id;
    private String name;
    private Snapshot canvas;
    private int creator;

    /**
     * Filled by BoardPage.toInfo(); the getters hand back the page's id, name and the same
     * Snapshot object, so a bitmap set on the page later is visible through an info already
     * returned.
     */
    public PageInfo(String id, String name, Snapshot canvas, int creator) {
        this.id = id;
        this.name = name;
        this.canvas = canvas;
        this.creator = creator;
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
