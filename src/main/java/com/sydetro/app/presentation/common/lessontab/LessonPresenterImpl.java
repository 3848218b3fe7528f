/*
 * Drives the lesson tab from a selected date and a current date. It asks LessonRepository for the
 * lessons of a 91-day window around the current date, to mark which days have lessons, and then
 * for the current day's lessons, to fill the list. Each request stamps a fresh random id, and a
 * callback whose id is no longer the latest is dropped. execute and month changes first reset the
 * marks and the list and load with displayCache true. Pull-to-refresh reloads the range with
 * displayCache false and the caller's handler.
 */
package com.sydetro.app.presentation.common.lessontab;

import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.model.session.Lesson;
import com.sydetro.app.model.session.LessonRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class LessonPresenterImpl implements LessonContract.LessonPresenter {
  /**
   * A day is enabled only if its Calendar equals a key that maps to a non-empty lesson list. Days
   * missing from the map are disabled.
   */
  private static class DayAvailability implements LessonContract.DateFilter {
    private Map<Calendar, Boolean> availability = new HashMap<>();

    public DayAvailability(Map<Calendar, List<Lesson>> days) {
      for (Map.Entry<Calendar, List<Lesson>> entry : days.entrySet()) {
        availability.put(entry.getKey(), entry.getValue().size() > 0);
      }
    }

    @Override
    public boolean isEnabled(Calendar day) {
      if (!availability.containsKey(day)) {
        return false;
      }
      return availability.get(day);
    }
  }

  private final LessonContract.LessonView view;
  private final ErrorHandler errorHandler;
  /**
   * Empty until the first request, and never equal to a UUID string.
   */
  private String lessonsRequestId = "";
  private String daysRequestId = "";
  private Calendar selectedDate;
  private Calendar currentDate;

  public LessonPresenterImpl(LessonContract.LessonView view, ErrorHandler errorHandler) {
    this.view = view;
    this.view.accept(this);
    this.errorHandler = errorHandler;
    this.selectedDate = Calendar.getInstance();
    // Both fields start as the same Calendar object. selectDate keeps them equal, while
    // setVisibleMonth replaces only currentDate.
    this.currentDate = selectedDate;
  }

  @Override
  public void execute() {
    refreshFilter();
    clearLessons();
    loadLessonsForRange(true, errorHandler);
  }

  @Override
  public void selectDate(Calendar date) {
    this.selectedDate = date;
    this.currentDate = date;
    loadLessonsForDay(errorHandler);
  }

  @Override
  public void setVisibleMonth(Calendar date) {
    // The selected day of month is kept where the new month allows, else clamped to its last day.
    // A selected 31 moved into a 30-day month gives day 30.
    int orignalDayOfMonth = selectedDate.get(Calendar.DAY_OF_MONTH);
    int max = date.getActualMaximum(Calendar.DAY_OF_MONTH);
    currentDate = Calendar.getInstance();
    // clear() zeroes the time fields, so currentDate lands at midnight of the chosen day.
    currentDate.clear();
    if (max >= orignalDayOfMonth) {
      currentDate.set(
          date.get(Calendar.YEAR),
          date.get(Calendar.MONTH),
          orignalDayOfMonth);
    } else {
      currentDate.set(
          date.get(Calendar.YEAR),
          date.get(Calendar.MONTH),
          max);
    }
    refreshFilter();
    clearLessons();
    loadLessonsForRange(true, errorHandler);
  }

  @Override
  public void loadLessons(ErrorHandler errorHandler) {
    // Same range load as a month change but with displayCache false, and it neither clears the
    // list nor resets the marks first.
    loadLessonsForRange(false, errorHandler);
  }

  private void loadLessonsForRange(
      boolean displayCache, final ErrorHandler errorHandler) {
    Set<Calendar> days = buildDateSet();
    // Two quick month changes give two ids. If the first result arrives late, its id no longer
    // matches and it is ignored.
    lessonsRequestId = UUID.randomUUID().toString();
    final String requestId = lessonsRequestId;
    LessonRepository.getInstance().getLessonsByDays(
        days, displayCache, new LessonRepository.DaysCallback() {
      @Override
      public void onLoaded(Map<Calendar, List<Lesson>> days) {
        // results of a superseded request are ignored
        if (requestId.equals(lessonsRequestId)) {
          applyFilter(new DayAvailability(days));
          // The day's lessons are requested only after the range marks are shown, and with the
          // same error handler.
          loadLessonsForDay(errorHandler);
        }
      }
    }, errorHandler);
  }

  private void loadLessonsForDay(final ErrorHandler errorHandler) {
    daysRequestId = UUID.randomUUID().toString();
    final String requestId = daysRequestId;
    LessonRepository.getInstance().getLessonsByDay(
        currentDate, true, new LessonRepository.LessonsCallback() {
      @Override
      public void onLoaded(List<Lesson> lessons) {
        if (requestId.equals(daysRequestId)) {
          pushLessons(lessons);
        }
      }
    }, errorHandler);
  }

  private void refreshFilter() {
    // Shows the range with every day disabled while the real availability loads.
    view.showDateRange(Calendar.getInstance(), currentDate, new LessonContract.DateFilter() {
      @Override
      public boolean isEnabled(Calendar day) {
        return false;
      }
    });
  }

  private void applyFilter(LessonContract.DateFilter filter) {
    view.showDateRange(Calendar.getInstance(), currentDate, filter);
  }

  private void pushLessons(List<Lesson> lessons) {
    view.showLessons(lessons);
  }

  private void clearLessons() {
    view.showLessons(new ArrayList<Lesson>());
  }

  // every day from 45 days before to 45 days after the current date
  private Set<Calendar> buildDateSet() {
    // 91 entries, from offset -45 to +45 inclusive.
    Set<Calendar> days = new HashSet<>();
    for (int days2Show = -45; days2Show <= 45; ++days2Show) {
      Calendar day = Calendar.getInstance();
      // Clearing drops the time of day, so each entry is midnight of its date.
      day.clear();
      day.set(
          currentDate.get(Calendar.YEAR),
          currentDate.get(Calendar.MONTH),
          currentDate.get(Calendar.DAY_OF_MONTH));
      // add rolls over month and year ends; 45 days before the 10th lands in an earlier month.
      day.add(Calendar.DAY_OF_MONTH, days2Show);
      days.add(day);
    }
    return days;
  }
}
