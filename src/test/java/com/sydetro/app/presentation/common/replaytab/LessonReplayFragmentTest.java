/*
 * Shows the replay tab inside the student main screen. It filters the tab with a stored search,
 * drops the subject and time filters one at a time through their chips, and checks that the rows
 * stay newest first. It then opens a replay, and shows that a choice made on the search screen
 * comes back when the tab resumes. The search is held in the StateManager singleton, so the tab
 * and the search screen share it, and it is cleared after each test. times builds the expected row
 * texts from the server's lesson data, so the test need not hard-code dates.
 */
package com.sydetro.app.presentation.common.replaytab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sydetro.app.AppTestCase;
import com.sydetro.app.R;
import com.sydetro.app.Rows;
import com.sydetro.app.model.statemanager.LessonReplaySearch;
import com.sydetro.app.model.statemanager.StateManager;
import com.sydetro.app.presentation.common.lesson_replay_search.LessonReplaySearchActivity;
import com.sydetro.app.presentation.common.replay.ReplayActivity;
import com.sydetro.app.presentation.student.main.StudentMainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

@Config(qualifiers = Rows.TALL)
public class LessonReplayFragmentTest extends AppTestCase {
    @After
    public void dropSearch() {
        // StateManager outlives a single test, so a leftover search would otherwise filter the
        // lists of later tests.
        StateManager.getInstance().setReplaySearch(null);
    }

    // the row times the tab shows for these lessons
    private static List<String> times(String... ids) {
        // Each lesson's begin time is formatted as yyyy-MM-dd HH:mm and its end time as HH:mm,
        // joined by "~", as in a row reading "… 09:00~09:45"; the server gives seconds, hence the
        // factor of 1000.
        List<String> times = new ArrayList<>();
        for (String id : ids) {
            JsonObject lesson = call(StateManager.getInstance().getCurrentUser().getSid(), "lesson_get_lesson",
                    "{\"id\":\"" + id + "\"}").getAsJsonObject("data");
            times.add(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(lesson.get("begin_time").getAsLong() * 1000))
                    + "~" + new SimpleDateFormat("HH:mm").format(new Date(lesson.get("end_time").getAsLong() * 1000)));
        }
        return times;
    }

    @Test
    public void listsTheStoredSearchsFinishedLessonsNewestFirstAndAChipDropsItsFilter() {
        loginAs(STUDENT);
        // A last-week search limited to subject 2, which the test expects to show as the maths
        // chip.
        StateManager.getInstance().setReplaySearch(LessonReplaySearch.lastWeek(new HashSet<>(Collections.singleton(2))));
        ActivityController<StudentMainActivity> main = Robolectric.buildActivity(StudentMainActivity.class).setup();
        StudentMainActivity activity = main.get();
        activity.findViewById(R.id.btn_replay).performClick();
        // The tab's list is created only after the tab switch, so the test waits for the view to
        // exist before looking it up.
        waitUntil("replay tab", () -> activity.findViewById(R.id.rv_lessons) != null);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_lessons);
        List<String> weeksMaths = times("5005", "5011");
        waitUntil("this week's maths", () -> Rows.texts(list, R.id.tv_time).equals(weeksMaths));
        assertEquals("最近一周", ((TextView) activity.findViewById(R.id.tv_range)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_math).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_chinese).getVisibility());

        // Dropping the maths chip keeps only the week filter, which adds lesson 5012 to the list.
        activity.findViewById(R.id.iv_clear_math).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_math).getVisibility());
        List<String> weeks = times("5005", "5011", "5012");
        waitUntil("this week's lessons", () -> Rows.texts(list, R.id.tv_time).equals(weeks));

        activity.findViewById(R.id.iv_clear_time).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_time).getVisibility());
        List<String> finished = times("5005", "5011", "5012", "5013", "5103", "5102");
        // Without any filter the list may hold more rows than these six, so only their presence is
        // required.
        waitUntil("all finished lessons", () -> Rows.texts(list, R.id.tv_time).containsAll(finished));
        List<String> rows = Rows.texts(list, R.id.tv_time);
        List<String> newestFirst = new ArrayList<>(rows);
        // Reverse string sorting works as a newest-first check because each row text begins with
        // year, month, day, hour and minute in fixed-width form.
        Collections.sort(newestFirst, Collections.reverseOrder());
        assertEquals(newestFirst, rows);
        // Lessons 5001 and 5004 must not appear even with every filter dropped.
        assertFalse(rows.contains(times("5001").get(0)) || rows.contains(times("5004").get(0)));
        assertNull(StateManager.getInstance().getReplaySearch().getTime());
        assertNull(StateManager.getInstance().getReplaySearch().getSubjects());

        // The row for 5005 is found by its time text, and its replay button must start
        // ReplayActivity with that lesson id.
        Rows.view(list, rows.indexOf(finished.get(0)), R.id.btn_replay).performClick();
        Intent replay = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReplayActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals("5005", replay.getStringExtra("lesson"));

        // the search screen's choice shows when the tab comes back
        activity.findViewById(R.id.ll_search).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(LessonReplaySearchActivity.class.getName(), search.getComponent().getClassName());
        // The main screen is paused and stopped while the search screen runs, then restarted and
        // resumed, so the tab reloads from the search that screen stored.
        main.pause().stop();
        LessonReplaySearchActivity searchActivity = Robolectric.buildActivity(LessonReplaySearchActivity.class, search).setup().get();
        searchActivity.findViewById(R.id.cb_chinese).performClick();
        searchActivity.findViewById(R.id.rb_last_three_month).performClick();
        searchActivity.findViewById(R.id.btn_confirm).performClick();
        main.restart().resume();
        // Three months of Chinese is expected to leave only lesson 5012's row, which is
        // weeks.subList(2, 3).
        waitUntil("three months of chinese", () -> Rows.texts(list, R.id.tv_time).equals(weeks.subList(2, 3)));
        assertEquals("最近三个月", ((TextView) activity.findViewById(R.id.tv_range)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_chinese).getVisibility());
    }
}
