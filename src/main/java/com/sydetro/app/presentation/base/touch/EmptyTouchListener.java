/*
 * Touch listener that returns false for every event, leaving each one unconsumed.
 */
package com.sydetro.app.presentation.base.touch;

import android.view.MotionEvent;
import android.view.View;

public class EmptyTouchListener implements TouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
