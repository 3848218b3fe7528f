/*
 * Exercises the lesson tab of the student home screen: a ListView whose first item is a
 * LessonCalendar and whose other items are lesson rows with a teacher name and an action button.
 * Tests compare the calendar's lesson marks and the row buttons against lessons fetched straight
 * from the server with the logged-in student's sid, select days by calling the calendar's handler,
 * move months, and call the pull-to-refresh handler. The last test stores a session the server
 * refuses and checks that the screen clears the user and opens login in a new task.
 */
package com.sydetro.app.presentation.common.lessontab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.LineBackgroundSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.sydetro.app.AppTestCase;
import com.sydetro.app.R;
import com.sydetro.app.model.statemanager.StateManager;
import com.sydetro.app.presentation.common.login.LoginActivity;
import com.sydetro.app.presentation.student.main.StudentMainActivity;
import com.sydetro.app.presentation.views.LessonCalendar;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class LessonTabTest extends AppTestCase {
    private StudentMainActivity activity;
    private ListView list;

    private void openStudentHome() {
        loginAs(STUDENT);
        activity = Robolectric.buildActivity(StudentMainActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.lessonsView);
    }

    private LessonCalendar calendar() {
        // Position 0 of the adapter holds the LessonCalendar; the lesson rows follow it.
        return (LessonCalendar) list.getAdapter().getView(0, null, list);
    }

    // rows below the calendar: "name|button"
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Starts at 1 to skip the calendar item; an empty result means no lessons on the selected
        // day.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_username)).getText() + "|" + ((Button) row.findViewById(R.id.btn_act)).getText());
        }
        return rows;
    }

    private static JsonObject lesson(String id) {
        return call(StateManager.getInstance().getCurrentUser().getSid(), "lesson_get_lesson", "{\"id\":\"" + id + "\"}").getAsJsonObject("data");
    }

    private void tapDayOf(JsonObject lesson) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(lesson.get("begin_time").getAsLong() * 1000);
        LessonCalendar calendar = calendar();
        // Calls the selection handler directly with selected true rather than tapping a day cell.
        calendar.onDateSelected(calendar, CalendarDay.from(day), true);
    }

    // day numbers of the shown month that carry a lesson mark
    private static Set<Integer> markedDays(View view, int month, Set<Integer> days) throws Exception {
        // Day cells are matched as CheckedTextViews whose text is Spanned, since the lesson mark
        // is looked for as a span on that text.
        if (view instanceof CheckedTextView && ((CheckedTextView) view).getText() instanceof Spanned) {
            // getDate is looked up on the cell's runtime class and invoked by reflection to get
            // the cell's CalendarDay.
            Method getDate = view.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            CalendarDay date = (CalendarDay) getDate.invoke(view);
            Spanned text = (Spanned) ((CheckedTextView) view).getText();
            for (LineBackgroundSpan span : text.getSpans(0, text.length(), LineBackgroundSpan.class)) {
                // A day counts only if a LineBackgroundSpan with LessonDecorator in its class name
                // is on it and its month equals the shown month, which leaves out days of other
                // months.
                if (span.getClass().getName().contains("LessonDecorator") && date.getMonth() == month) {
                    days.add(date.getDay());
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                markedDays(((ViewGroup) view).getChildAt(i), month, days);
            }
        }
        return days;
    }

    @Test
    public void marksTheMonthsLessonDaysAndListsATappedDay() throws Exception {
        openStudentHome();
        JsonObject finished = lesson("5013");
        Calendar now = Calendar.getInstance();
        Set<Integer> expected = new TreeSet<>();
        String sid = StateManager.getInstance().getCurrentUser().getSid();
        // The range runs from the 1st of this month at the current time of day to the same instant
        // a month later, sent in seconds.
        Calendar from = (Calendar) now.clone();
        from.set(Calendar.DAY_OF_MONTH, 1);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.MONTH, 1);
        for (JsonElement e : call(sid, "lesson_get_lessons", "{\"order\":0,\"begin_time\":" + from.getTimeInMillis() / 1000
                + ",\"end_time\":" + to.getTimeInMillis() / 1000 + "}").getAsJsonObject("data").getAsJsonArray("lessons")) {
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(e.getAsJsonObject().get("begin_time").getAsLong() * 1000);
            // Several lessons on one day add a single entry, since the set keeps each day once.
            expected.add(day.get(Calendar.DAY_OF_MONTH));
        }
        LessonCalendar calendar = calendar();
        // Measures 1080 px wide exactly and at most 1200 px high, then lays out, so the calendar
        // has day cells for markedDays to find.
        calendar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
        calendar.layout(0, 0, 1080, calendar.getMeasuredHeight());
        // A new set on each poll keeps marks from an earlier check from being counted.
        waitUntil("lesson marks", () -> markedDays(calendar, now.get(Calendar.MONTH), new TreeSet<Integer>()).equals(expected));

        // Each selected day must list the teacher's row with the button for that lesson's state,
        // in turn in class, later, finished and cancelled; the finished lesson's day must hold
        // that row alone.
        tapDayOf(lesson("5001"));
        waitUntil("in-class row", () -> rows().contains("张老师|" + activity.getString(R.string.view_lesson_act_normal)));
        tapDayOf(lesson("5004"));
        waitUntil("later row", () -> rows().contains("张老师|" + activity.getString(R.string.view_lesson_act_preview)));
        tapDayOf(finished);
        waitUntil("finished row", () -> rows().equals(java.util.Collections.singletonList("张老师|" + activity.getString(R.string.view_lesson_act_replay))));
        tapDayOf(lesson("5006"));
        waitUntil("cancelled row", () -> rows().contains("张老师|" + activity.getString(R.string.view_lesson_act_cancel)));
    }

    @Test
    public void monthChangeAndPullReload() {
        openStudentHome();
        // Waits for today's rows first, so the month moves below start from a loaded list.
        waitUntil("today's lessons", () -> !rows().isEmpty());
        LessonCalendar calendar = calendar();
        calendar.goToNext();
        waitUntil("the same day next month, without lessons", () -> rows().isEmpty());
        calendar.goToPrevious();
        waitUntil("today's lessons again", () -> !rows().isEmpty());

        // the pull gesture's handler: the list is emptied first, so only the reload fills it again
        LessonFragment tab = (LessonFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        tab.showLessons(new ArrayList<com.sydetro.app.model.session.Lesson>());
        waitUntil("emptied", () -> rows().isEmpty());
        tab.onRefreshBegin((PtrFrameLayout) activity.findViewById(R.id.ptr));
        waitUntil("reloaded by the pull", () -> !rows().isEmpty());
    }

    @Test
    public void aSessionTheServerRefusesReturnsToLogin() {
        // Stores a session id the server does not accept, without loginAs, before the home screen
        // is built.
        StateManager.getInstance().setCurrentUser("expired-session", 101, 100);
        activity = Robolectric.buildActivity(StudentMainActivity.class).setup().get();
        waitUntil("login screen", () -> {
            // peekNextStartedActivity leaves the intent queued, so the later
            // getNextStartedActivity can still take it.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The login intent must carry exactly these two flags, which start it in a new task with
        // the old one cleared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertNull(StateManager.getInstance().getCurrentUser());
    }
}
