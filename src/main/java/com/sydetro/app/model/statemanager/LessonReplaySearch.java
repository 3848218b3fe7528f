/*
 * Holds a replay search filter: an optional set of subject ids and a TimeRange that gives a label
 * and a pair of epoch-millisecond bounds. The factories pick the TimeRange. The presets end at
 * midnight starting tomorrow and reach back a fixed span, while custom ranges cover whole days
 * from the first through the last.
 */
package com.sydetro.app.model.statemanager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class LessonReplaySearch {
    public static LessonReplaySearch lastWeek(Set<Integer> subjects){
        return new LessonReplaySearch(subjects, new LastWeek());
    }

    public static LessonReplaySearch lastMonth(Set<Integer> subjects){
        return new LessonReplaySearch(subjects, new LastMonth());
    }

    public static LessonReplaySearch lastThreeMonth(Set<Integer> subjects){
        return new LessonReplaySearch(subjects, new LastThreeMonth());
    }

    public static LessonReplaySearch custom(Set<Integer> subjects, Calendar beginTime, Calendar endTime){
        return new LessonReplaySearch(subjects, new CustomTime(beginTime, endTime));
    }

    /**
     * Both custom factories cut the given instants to local midnight, so any time of day on the
     * same date gives the same range.
     */
    public static LessonReplaySearch custom(Set<Integer> subjects, Date beginTime, Date endTime){
        return new LessonReplaySearch(subjects, new CustomTime(beginTime, endTime));
    }


    public static class CustomTime implements TimeRange{
        private Calendar beginTime;
        private Calendar endTime;
        public CustomTime(Calendar beginTime, Calendar endTime){
            this.beginTime = startOfDay(beginTime);
            this.endTime = startOfDay(endTime);
        }

        public CustomTime(Date beginTime, Date endTime){
            Calendar c1 = Calendar.getInstance();
            c1.setTime(beginTime);
            Calendar c2 = Calendar.getInstance();
            c2.setTime(endTime);
            this.beginTime = startOfDay(c1);
            this.endTime = startOfDay(c2);
        }

        @Override
        public String getLabel() {
            Date bt = beginTime.getTime();
            Date et = endTime.getTime();
            // The label shows the last included day, not the later end used for searching.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            return String.format("%s~%s", sdf.format(bt), sdf.format(et));
        }

        @Override
        public long getFindBeginTime() {
            return beginTime.getTimeInMillis();
        }

        /**
         * Midnight after the end day, so days D1 to D3 search from D1 00:00 up to D4 00:00;
         * startOfDay makes a copy first, so the stored endTime is not moved.
         */
        @Override
        public long getFindEndTime() {
            Calendar c = startOfDay(endTime);
            c.add(Calendar.DATE, 1);
            return c.getTimeInMillis();
        }

        public Calendar getBeginTime(){
            return beginTime;
        }

        public Calendar getEndTime(){
            return endTime;
        }

        /**
         * clear() zeroes every field before year, month and day are set, leaving local midnight of
         * that day in a new Calendar.
         */
        private Calendar startOfDay(Calendar time){
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DATE));
            return c;
        }
    }

    public static class LastWeek extends LastDuration implements TimeRange {
        public LastWeek() {
            super();
        }

        @Override
        public String getLabel() {
            return "最近一周";
        }

        /**
         * Seven days back from tomorrow's midnight covers today and the six days before it.
         */
        @Override
        public Calendar getBeginTime() {
            Calendar c = getEndTime();
            c.add(Calendar.DATE, -7);
            return c;
        }
    }

    public static class LastMonth extends LastDuration implements TimeRange {
        public LastMonth() {
            super();
        }

        @Override
        public String getLabel() {
            return "最近一个月";
        }

        /**
         * Calendar clamps the day of month when the earlier month is shorter.
         */
        @Override
        public Calendar getBeginTime() {
            Calendar c = getEndTime();
            c.add(Calendar.MONTH, -1);
            return c;
        }
    }

    public static class LastThreeMonth extends LastDuration implements TimeRange {
        public LastThreeMonth() {
            super();
        }

        @Override
        public String getLabel() {
            return "最近三个月";
        }

        @Override
        public Calendar getBeginTime() {
            Calendar c = getEndTime();
            c.add(Calendar.MONTH, -3);
            return c;
        }
    }

    /**
     * Gives the three presets their millisecond bounds; subclasses choose only the begin Calendar.
     */
    private static abstract class LastDuration {
        public LastDuration() {
        }

        public long getFindBeginTime() {
            return getBeginTime().getTimeInMillis();
        }

        public long getFindEndTime() {
            return getEndTime().getTimeInMillis();
        }

        public abstract Calendar getBeginTime();
        /**
         * Built fresh on each call from the current clock, so the presets move with time and
         * getBeginTime may change the copy it gets.
         */
        public Calendar getEndTime() {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, 1);
            Calendar c1 = Calendar.getInstance();
            c1.clear();
            c1.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
            return c1;
        }
    }

    public interface TimeRange {
        String getLabel();
        long getFindBeginTime();
        long getFindEndTime();
    }

    /**
     * May be null; clearSubject sets it back to null when its last id is removed.
     */
    private Set<Integer> subjects;
    private TimeRange time;

    public LessonReplaySearch(Set<Integer> subjects, TimeRange time) {
        this.subjects = subjects;
        this.time = time;
    }

    public Set<Integer> getSubjects() {
        return subjects;
    }

    /**
     * Creates a HashSet on first use; adding an id already present changes nothing.
     */
    public void addSubject(int subject){
        if(subjects == null)
            subjects = new HashSet<Integer>();
        subjects.add(subject);
    }

    public void clearSubject(int subject){
        if(subjects != null){
            subjects.remove(subject);
            if(subjects.size() == 0)
                subjects = null;
        }
    }

    public TimeRange getTime() {
        return time;
    }

    public void setTime(TimeRange time) {
        this.time = time;
    }

    public void clearTime(){
        this.time = null;
    }
}
