/*
 * Declares how the lesson tab's view and presenter talk to each other. The view gets its presenter
 * through accept and shows a calendar range, whose days a DateFilter enables, plus a lesson list.
 * The presenter reacts to date taps and month changes and reloads lessons.
 */
package com.sydetro.app.presentation.common.lessontab;

import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.model.session.Lesson;
import com.sydetro.app.presentation.callback.ValueCallback;
import com.sydetro.app.presentation.callback.VoidCallback;

import java.util.Calendar;
import java.util.List;

public class LessonContract {
  interface DateFilter {
    boolean isEnabled(Calendar day);
  }
  interface LessonView extends ValueCallback<LessonPresenter> {
    void showDateRange(Calendar beginDate, Calendar endDate, DateFilter filter);
    void showLessons(List<Lesson> lessons);
  }
  interface LessonPresenter extends VoidCallback {
    void selectDate(Calendar date);
    void setVisibleMonth(Calendar date);
    void loadLessons(ErrorHandler errorHandler);
  }
}
