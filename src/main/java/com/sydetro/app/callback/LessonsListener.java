/*
 * Receives one page of lessons together with the total and next values.
 */
package com.sydetro.app.callback;

import com.sydetro.app.util.bizapi.ds.ResLesson;

import java.util.List;

public interface LessonsListener {
    void onLessons(int total, int next, List<ResLesson> results);
}
