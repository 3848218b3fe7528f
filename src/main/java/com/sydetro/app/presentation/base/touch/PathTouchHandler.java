package com.sydetro.app.presentation.base.touch;

import com.sydetro.app.model.page.Point2;

import java.util.LinkedList;
import java.util.List;

public class PathTouchHandler extends GestureTracker {

    public interface PathListener {
        void onPath(List<Point2> path);
    }

    private final PathListener listener;
    /**
     * One list, reused and cleared on each down; a listener that keeps it must copy it.
     */
    private final List<Point2> points;

    public PathTouchHandler(PathListener listener) {
        this.listener = listener;
        points = new LinkedList<>();
    }

    @Override
    protected void onDown(float x, float y) {
        points.clear();

        points.add(new Point2(x, y));
    }

    @Override
    protected void onMove(float x, float y) {
        points.add(new Point2(x, y));
    }

    @Override
    protected void onUp(float x, float y) {
        points.add(new Point2(x, y));

        // Down plus three moves plus up gives five points.
        listener.onPath(points);
    }
}
