/*
 * Turns raw touch events into single-pointer down, move and up calls for subclasses. It follows
 * the pointer that went down first by its id. Both coordinates are divided by the view height, so
 * x can exceed 1 on a view wider than it is tall. Every event is reported as consumed.
 */
package com.sydetro.app.presentation.base.touch;

import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;

public abstract class GestureTracker implements TouchListener {

    /**
     * -1 means no pointer is tracked; it equals MotionEvent.INVALID_POINTER_ID, which is assigned
     * on up.
     */
    private int activePointerId = -1;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float width = v.getWidth();
        float height = v.getHeight();
        int action = MotionEventCompat.getActionMasked(event);
        // Both coordinates are normalized by the view height.
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                int index = event.getActionIndex();
                activePointerId = event.getPointerId(index);

                // On a 1080 by 1920 view, a touch at (540, 960) becomes (0.28125, 0.5).
                onDown(event.getX(index) / height, event.getY(index) / height);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointerId);
                // getActionIndex is 0 for ACTION_MOVE, so moves are forwarded only while the
                // tracked pointer sits at index 0.
                if (index == event.getActionIndex()) {
                    onMove(event.getX(index) / height, event.getY(index) / height);
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP: {
                final int index = event.findPointerIndex(activePointerId);
                // An ACTION_POINTER_UP for a different finger has a different action index and is
                // ignored.
                if (index == event.getActionIndex()) {
                    onUp(event.getX(index) / height, event.getY(index) / height);
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                }
                break;
            }
        }
        // True claims every event, including those not forwarded.
        return true;
    }

    protected abstract void onDown(float x, float y);

    protected abstract void onUp(float x, float y);

    protected abstract void onMove(float x, float y);
}
