/*
 * Receives one lesson returned by a lookup by id.
 */
package com.sydetro.app.callback;

import com.sydetro.app.util.bizapi.ds.ResLesson;

public interface LessonListener {
    void onLesson(ResLesson resLesson);
}
