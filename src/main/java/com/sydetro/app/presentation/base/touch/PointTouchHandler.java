/*
 * Sends each down, move and up position to a listener, tagged with this handler's fixed color and
 * a line id. A new random id on each down gives every gesture its own line.
 */
package com.sydetro.app.presentation.base.touch;

import java.util.UUID;

public class PointTouchHandler extends GestureTracker {

    public interface PointListener {
        void onPointUpdate(String lineId, long color, float x, float y);
    }

    /**
     * Passed in the listener's color slot on every update, and fixed for this handler.
     */
    private final long color;
    private final PointListener listener;

    /**
     * Null until the first onDown; move and up reuse the id of the current gesture.
     */
    private String gestureId;

    public PointTouchHandler(long color, PointListener listener) {
        this.color = color;
        this.listener = listener;
    }

    @Override
    protected void onDown(float x, float y) {
        gestureId = UUID.randomUUID().toString();
        listener.onPointUpdate(gestureId, color, x, y);
    }

    @Override
    protected void onMove(float x, float y) {
        listener.onPointUpdate(gestureId, color, x, y);
    }

    @Override
    protected void onUp(float x, float y) {
        listener.onPointUpdate(gestureId, color, x, y);
    }
}
