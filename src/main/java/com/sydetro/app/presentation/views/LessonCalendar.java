/*
 * Calendar view built on MaterialCalendarView that marks the selected day with a ring, today with
 * a filled circle and lesson days with a small labelled dot. The view registers itself as the
 * library's date listener and keeps the caller's listener separately, so each selection first
 * moves the ring and is then forwarded. Each decorator is created lazily by its decorate method,
 * added once, and afterwards changed in place by selectDay, updateToday or updateLessonFilter.
 * Those three only change state, so refresh must follow them to redraw; onDateSelected invalidates
 * by itself. Each update call does nothing until the matching decorate call has been made.
 */
package com.sydetro.app.presentation.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.style.ForegroundColorSpan;
import android.text.style.LineBackgroundSpan;
import android.util.AttributeSet;

import com.sydetro.app.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;

public class LessonCalendar extends MaterialCalendarView implements OnDateSelectedListener {

    /**
     * Caller's listener, set through the overridden setOnDateChangedListener; while it is null,
     * selections are only drawn and not forwarded.
     */
    private OnDateSelectedListener dateChangedListener;

    private SelectDecorator selectDecorator;
    private TodayDecorator todayDecorator;
    private LessonDecorator lessonDecorator;

    /**
     * Predicate that decides which days get the lesson dot; LessonDecorator asks it for each day
     * whenever decorators are evaluated.
     */
    public interface DayFilter {
        boolean matches(CalendarDay day);
    }

    public LessonCalendar(Context context) {
        this(context, null);
    }

    public LessonCalendar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // super is needed because this class overrides setOnDateChangedListener to only store the
        // caller's listener, so the library's own listener slot always holds this view.
        super.setOnDateChangedListener(this);

        // single selection
        setSelectionMode(SELECTION_MODE_SINGLE);
        // The value has a zero alpha byte, so the library's built-in selection highlight is
        // transparent and the visible selection mark is the ring drawn by SelectDecorator.
        setSelectionColor(0xffffff);
        // The view's height follows the number of week rows in the month shown, instead of always
        // reserving six rows.
        setDynamicHeightEnabled(true);
        // Days from neighbouring months shown in the grid can be tapped and selected too.
        setAllowClickDaysOutsideCurrentMonth(true);
        setTitleFormatter(new TitleFormatter() {
            // Read once per formatter. It must take two integer arguments, filled with day.getYear() and
            // day.getMonth() + 1.
            private String titleFormat = getResources().getString(R.string.view_calendar_custom_date);

            @Override
            public CharSequence format(CalendarDay day) {
                // getMonth() is zero-based here, so a month value of 0 is passed to the format
                // string as 1.
                return String.format(titleFormat, day.getYear(), day.getMonth() + 1);
            }
        });
        // Weekday headers come from a string array resource instead of locale names.
        setWeekDayFormatter(new com.prolificinteractive.materialcalendarview.format.ArrayWeekDayFormatter(getResources().getStringArray(R.array.view_calendar_custom_weekdays)));
    }

    @Override
    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.dateChangedListener = listener;
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget,
                  @NonNull CalendarDay date,
                  boolean selected) {

        // Without a select decorator nothing is redrawn, and the event is still forwarded below.
        if (selectDecorator != null) {
            selectDecorator.setDay(date);
            invalidateDecorators();
        }

        if (dateChangedListener != null) {
            dateChangedListener.onDateSelected(widget, date, selected);
        }
    }

    /**
     * Only the first call creates and adds the decorator; later calls ignore their argument, and
     * selectDay is the way to move the ring.
     */
    public void decorateSelected(CalendarDay selectDay) {
        if (selectDecorator == null) {
            selectDecorator = new SelectDecorator(selectDay);
            addDecorator(selectDecorator);
        }
    }

    /**
     * Same once-only rule as decorateSelected; use updateToday to change the day later.
     */
    public void decorateToday(CalendarDay today) {
        if (todayDecorator == null) {
            todayDecorator = new TodayDecorator(today);
            addDecorator(todayDecorator);
        }
    }

    /**
     * Same once-only rule; use updateLessonFilter to replace the filter later.
     */
    public void decorateLessons(DayFilter lessonFilter) {
        if (lessonDecorator == null) {
            lessonDecorator = new LessonDecorator(lessonFilter);
            addDecorator(lessonDecorator);
        }
    }

    /**
     * Does nothing before decorateSelected. clearSelection followed by setSelectedDate keeps the
     * library's single selection on the same day as the ring; the decorators are not invalidated
     * here, so call refresh afterwards.
     */
    public void selectDay(CalendarDay day) {
        if (selectDecorator != null) {
            clearSelection();
            setSelectedDate(day);

            selectDecorator.setDay(day);
        }
    }

    public void updateToday(CalendarDay today) {
        if (todayDecorator != null) {
            todayDecorator.setDay(today);
        }
    }

    public void updateLessonFilter(DayFilter lessonFilter) {
        if (lessonDecorator != null) {
            lessonDecorator.setLessonFilter(lessonFilter);
        }
    }

    /**
     * Re-runs shouldDecorate on every decorator, which the update methods need before their
     * changes are drawn.
     */
    public void refresh() {
        invalidateDecorators();
    }

    /**
     * Matches exactly one day by equals; a null day matches none. Its radius and colors are read
     * once in the constructor, so resource changes need a new decorator.
     */
    private class SelectDecorator implements DayViewDecorator {

        private CalendarDay day;

        private final float radius;

        private final int color;
        private final int textColor;

        public SelectDecorator(CalendarDay day) {
            this.day = day;

            radius = getResources().getDimension(R.dimen.view_calendar_select_radius);

            color = getResources().getColor(R.color.view_calendar_select_date_color);
            textColor = getResources().getColor(R.color.view_calendar_select_date_text_color);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return this.day != null && this.day.equals(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            // The ring span draws behind the text, and the color span recolors the day number.
            view.addSpan(new SelectSpan());
            view.addSpan(new ForegroundColorSpan(textColor));
        }

        public void setDay(CalendarDay day) {
            this.day = day;
        }

        private class SelectSpan implements LineBackgroundSpan {

            @Override
            public void drawBackground(Canvas canvas,
                                       Paint paint, int left, int right, int top,
                                       int baseline, int bottom,
                                       CharSequence charSequence,
                                       int start, int end, int lineNum) {

                // The Paint is shared with the day's text drawing, so each property changed below
                // is saved first and restored at the end; otherwise the day number would be drawn
                // with the ring's stroke style and color.
                int oldColor = paint.getColor();
                boolean oldAntiAlias = paint.isAntiAlias();
                Paint.Style oldStyle = paint.getStyle();
                float oldStrokeWidth = paint.getStrokeWidth();

                paint.setColor(color);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(com.github.a.a.a_2.DENSITY_PIXELS.a(1.0F));

                // Integer division centres the ring in the line box, for example left 10 and right
                // 45 give cx 27; the radius comes from a dimension resource, not from the cell
                // size.
                int cx = (left + right) / 2;
                int cy = (top + bottom) / 2;

                canvas.drawCircle(cx, cy, radius, paint);

                paint.setColor(oldColor);
                paint.setAntiAlias(oldAntiAlias);
                paint.setStyle(oldStyle);
                paint.setStrokeWidth(oldStrokeWidth);
            }
        }
    }

    /**
     * Filled-circle counterpart of SelectDecorator with its own radius and colors; it also matches
     * one day by equals and matches none while the day is null.
     */
    private class TodayDecorator implements DayViewDecorator {

        private CalendarDay day;

        private final float radius;

        private final int color;
        private final int textColor;

        public TodayDecorator(CalendarDay day) {
            this.day = day;

            radius = getResources().getDimension(R.dimen.view_calendar_today_radius);

            color = getResources().getColor(R.color.view_calendar_today_color);
            textColor = getResources().getColor(R.color.view_calendar_today_text_color);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return this.day != null && this.day.equals(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new TodaySpan());
            view.addSpan(new ForegroundColorSpan(textColor));
        }

        public void setDay(CalendarDay day) {
            this.day = day;
        }

        private class TodaySpan implements LineBackgroundSpan {
            @Override
            public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence charSequence, int start, int end, int lineNum) {
                // Stroke width is not saved here because this span never changes it.
                int oldColor = paint.getColor();
                boolean oldAntiAlias = paint.isAntiAlias();
                Paint.Style oldStyle = paint.getStyle();

                paint.setColor(color);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);

                int cx = (left + right) / 2;
                int cy = (top + bottom) / 2;

                canvas.drawCircle(cx, cy, radius, paint);

                paint.setColor(oldColor);
                paint.setAntiAlias(oldAntiAlias);
                paint.setStyle(oldStyle);
            }
        }
    }

    /**
     * Marks every day the filter accepts; its dot and label reuse today's colors, with their own
     * offset, radius and text size.
     */
    private class LessonDecorator implements DayViewDecorator {

        private DayFilter lessonFilter;

        private final float offset;

        private final float radius;

        private final int backgroundColor;
        private final float textSize;
        private final int textColor;

        public LessonDecorator(DayFilter lessonFilter) {
            this.lessonFilter = lessonFilter;

            offset = getResources().getDimension(R.dimen.view_calendar_lesson_offset);

            radius = getResources().getDimension(R.dimen.view_calendar_lesson_radius);

            backgroundColor = getResources().getColor(R.color.view_calendar_today_color);
            textSize = getResources().getDimension(R.dimen.view_calendar_lesson_text);
            textColor = getResources().getColor(R.color.view_calendar_today_text_color);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // A null filter marks no days.
            return lessonFilter != null && lessonFilter.matches(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new LessonSpan());
        }

        public void setLessonFilter(DayFilter lessonFilter) {
            this.lessonFilter = lessonFilter;
        }

        private class LessonSpan implements LineBackgroundSpan {
            @Override
            public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence charSequence, int start, int end, int lineNum) {
                int oldColor = paint.getColor();
                boolean oldAntiAlias = paint.isAntiAlias();
                Paint.Style oldStyle = paint.getStyle();
                float oldTextSize = paint.getTextSize();

                // small marker circle shifted to the upper right of the day
                float cx = (left + right) / 2.0f + offset;
                float cy = (top + bottom) / 2.0f - offset;
                paint.setColor(backgroundColor);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, cy, radius, paint);
                // The label's left edge sits half a text size left of the dot centre and its
                // baseline half a text size below it, less DENSITY_PIXELS.a(1.0F); with textSize
                // 20 and the centre 70, 30, x is 60 and y is 40 minus that amount.
                float x = cx - textSize / 2;
                float y = (cy + textSize / 2) - com.github.a.a.a_2.DENSITY_PIXELS.a(1.0F);
                paint.setColor(textColor);
                paint.setTextSize(textSize);
                // Draws a single fixed character as the lesson label inside the dot.
                canvas.drawText("课", x, y, paint);

                paint.setColor(oldColor);
                paint.setAntiAlias(oldAntiAlias);
                paint.setStyle(oldStyle);
                paint.setTextSize(oldTextSize);
            }
        }
    }
}
