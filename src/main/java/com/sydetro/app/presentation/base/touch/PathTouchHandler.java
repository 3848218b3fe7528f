/*
 * Collects one gesture's normalized points, starting a fresh list on each down, and hands the
 * whole path to the listener on up.
 */
package com.sydetro.app.presentation.base.touch;

import com.sydetro.app.model.page.BoardPoint;

import java.util.LinkedList;
import java.util.List;

public class PathTouchHandler extends GestureTracker {

    public interface PathListener {
        void onPath(List<BoardPoint> path);
    }

    private final PathListener listener;
    private final List<BoardPoint> points;

    public PathTouchHandler(PathListener listener) {
        this.listener = listener;
        points = new LinkedList<>();
    }

    @Override
    protected void onDown(float x, float y) {
        points.clear();

        points.add(new BoardPoint(x, y));
    }

    @Override
    protected void onMove(float x, float y) {
        points.add(new BoardPoint(x, y));
    }

    @Override
    protected void onUp(float x, float y) {
        points.add(new BoardPoint(x, y));

        // The listener gets the live list, which the next onDown clears, so it must copy the
        // points to keep them.
        listener.onPath(points);
    }
}
