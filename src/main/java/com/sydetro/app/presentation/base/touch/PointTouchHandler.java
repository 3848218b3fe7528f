package com.sydetro.app.presentation.base.touch;

import java.util.UUID;

public class PointTouchHandler extends GestureTracker {

    public interface PointListener {
        void onPointUpdate(String id, long timestamp, float x, float y);
    }

    /**
     * Passed in the listener's timestamp slot on every update, and fixed for this handler.
     */
    private final long sessionId;
    private final PointListener listener;

    private String gestureId;

    public PointTouchHandler(long sessionId, PointListener listener) {
        this.sessionId = sessionId;
        this.listener = listener;
    }

    @Override
    protected void onDown(float x, float y) {
        // A new random id per press ties one gesture's down, moves and up together.
        gestureId = UUID.randomUUID().toString();
        listener.onPointUpdate(gestureId, sessionId, x, y);
    }

    @Override
    protected void onMove(float x, float y) {
        listener.onPointUpdate(gestureId, sessionId, x, y);
    }

    @Override
    protected void onUp(float x, float y) {
        listener.onPointUpdate(gestureId, sessionId, x, y);
    }
}
