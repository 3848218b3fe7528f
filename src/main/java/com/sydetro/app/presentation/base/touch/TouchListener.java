/*
 * Contract for components that receive view touch events and report whether they consumed them.
 */
package com.sydetro.app.presentation.base.touch;

import android.view.MotionEvent;
import android.view.View;

public interface TouchListener {

    boolean onTouch(View v, MotionEvent event);
}
