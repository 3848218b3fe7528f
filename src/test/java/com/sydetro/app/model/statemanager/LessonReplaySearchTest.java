/*
 * Checks LessonReplaySearch's time ranges. Each preset carries its label, ends at tomorrow's local
 * midnight, and begins a week or one or three months back. A custom range is widened to whole
 * days.
 */
package com.sydetro.app.model.statemanager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class LessonReplaySearchTest {
    // local midnight days from today, then months on top
    private static long midnight(int days, int months) {
        // Clears the time of day, then adds the days, then the months; for example midnight(1, -1)
        // is tomorrow's midnight one month back.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, days);
        c.add(Calendar.MONTH, months);
        return c.getTimeInMillis();
    }

    @Test
    public void lastRangesEndAtTomorrowsMidnightAndReachBackAWeekOneOrThreeMonths() {
        LessonReplaySearch.TimeRange week = new LessonReplaySearch.LastWeek();
        assertEquals("最近一周", week.getLabel());
        // From today - 6 to tomorrow's midnight spans seven whole days, today included.
        assertEquals(midnight(-6, 0), week.getFindBeginTime());
        assertEquals(midnight(1, 0), week.getFindEndTime());

        LessonReplaySearch.TimeRange month = new LessonReplaySearch.LastMonth();
        assertEquals("最近一个月", month.getLabel());
        assertEquals(midnight(1, -1), month.getFindBeginTime());
        assertEquals(midnight(1, 0), month.getFindEndTime());

        LessonReplaySearch.TimeRange threeMonths = new LessonReplaySearch.LastThreeMonth();
        assertEquals("最近三个月", threeMonths.getLabel());
        assertEquals(midnight(1, -3), threeMonths.getFindBeginTime());
    }

    @Test
    public void aCustomRangeRunsFromItsFirstDaysMidnightThroughItsLastDay() {
        // The times 14:30 and 08:00 are dropped: the range begins at March 5 00:00 and ends at
        // March 10 00:00, the midnight after its last day.
        LessonReplaySearch.TimeRange custom = new LessonReplaySearch.CustomTime(
                new GregorianCalendar(2017, Calendar.MARCH, 5, 14, 30), new GregorianCalendar(2017, Calendar.MARCH, 9, 8, 0));
        assertEquals("2017-03-05~2017-03-09", custom.getLabel());
        assertEquals(new GregorianCalendar(2017, Calendar.MARCH, 5).getTimeInMillis(), custom.getFindBeginTime());
        assertEquals(new GregorianCalendar(2017, Calendar.MARCH, 10).getTimeInMillis(), custom.getFindEndTime());
    }
}
