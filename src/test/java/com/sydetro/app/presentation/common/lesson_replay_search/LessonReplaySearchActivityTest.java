/*
 * Drives the replay search filter screen: checkboxes pick subjects, a radio group picks a time
 * range, and confirm writes a LessonReplaySearch into the StateManager singleton while back leaves
 * the stored one alone. Tests seed or read that shared state, so dropSearch clears it after each
 * test and the next one starts with no stored search. The pick helper opens a field's
 * DatePickerDialog, sets a day, confirms and idles the main looper so the chosen date reaches the
 * field before the next step.
 */
package com.sydetro.app.presentation.common.lesson_replay_search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sydetro.app.AppTestCase;
import com.sydetro.app.R;
import com.sydetro.app.model.statemanager.LessonReplaySearch;
import com.sydetro.app.model.statemanager.StateManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;

public class LessonReplaySearchActivityTest extends AppTestCase {
    private LessonReplaySearchActivity activity;

    @After
    public void dropSearch() {
        StateManager.getInstance().setReplaySearch(null);
    }

    private void open() {
        activity = Robolectric.buildActivity(LessonReplaySearchActivity.class).setup().get();
    }

    private void click(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // picks a day in the date picker the field opens
    private void pick(int field, Calendar day) {
        click(field);
        // The click is expected to have just shown the picker, so the latest dialog is that
        // picker; the cast fails otherwise.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the confirm click runs before the caller reads
        // the field or clicks again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void confirmStoresTheChosenSubjectsAndRange() {
        // Seeds a last-week search with subject 1, which the screen must show as the Chinese box
        // checked and the last-week button chosen.
        StateManager.getInstance().setReplaySearch(LessonReplaySearch.lastWeek(new HashSet<>(Collections.singleton(1))));
        open();
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_chinese)).isChecked());
        assertEquals(R.id.rb_last_week, ((RadioGroup) activity.findViewById(R.id.rg_time)).getCheckedRadioButtonId());

        // Clicks run in order: Chinese is unchecked and math and biology checked, for which the
        // stored subjects must be exactly 2 and 9.
        click(R.id.cb_chinese, R.id.cb_math, R.id.cb_biology, R.id.rb_last_month, R.id.btn_confirm);
        LessonReplaySearch stored = StateManager.getInstance().getReplaySearch();
        assertEquals(new HashSet<>(Arrays.asList(2, 9)), stored.getSubjects());
        assertTrue(stored.getTime() instanceof LessonReplaySearch.LastMonth);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDatePickersGiveACustomRangeAndBackDropsChanges() {
        open();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar threeMonthsAgo = Calendar.getInstance();
        threeMonthsAgo.add(Calendar.MONTH, -3);
        // With nothing stored, the begin field defaults to the date three months before today.
        assertEquals(day.format(threeMonthsAgo.getTime()), text(R.id.tv_begintime));
        click(R.id.rb_custom_time);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_input_custom_time).getVisibility());
        // A range from 20 days ago to 10 days ago; its label must be the two yyyy-MM-dd dates
        // joined by '~'.
        Calendar begin = Calendar.getInstance();
        begin.add(Calendar.DATE, -20);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, -10);
        pick(R.id.tv_begintime, begin);
        pick(R.id.tv_endtime, end);
        click(R.id.btn_confirm);
        LessonReplaySearch stored = StateManager.getInstance().getReplaySearch();
        assertEquals(day.format(begin.getTime()) + "~" + day.format(end.getTime()), stored.getTime().getLabel());

        open();
        assertEquals(R.id.rb_custom_time, ((RadioGroup) activity.findViewById(R.id.rg_time)).getCheckedRadioButtonId());
        assertEquals(day.format(begin.getTime()), text(R.id.tv_begintime));
        click(R.id.rb_last_week, R.id.cb_math, R.id.iv_back);
        assertTrue(activity.isFinishing());
        // assertSame shows back kept the stored object, and the unchanged label shows the changes
        // made before back did not alter it.
        assertSame(stored, StateManager.getInstance().getReplaySearch());
        assertEquals(day.format(begin.getTime()) + "~" + day.format(end.getTime()), stored.getTime().getLabel());
    }
}
