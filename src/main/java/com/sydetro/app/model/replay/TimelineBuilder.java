/*
 * Works out which stretches of audio time are worth replaying: one-second slots in which some
 * audio track plays and some participating user is present. The constructor keeps only users whose
 * id is in the participant set and finds the overall span of tracks and those users' timelines. It
 * lays a 1000-unit grid over that span and marks the slots whose start falls inside both a track
 * and a user timeline. Runs of adjacent marked slots are then merged into UserTimeline spans in
 * ascending order. When there is no usable span, the result is an empty list.
 */
package com.sydetro.app.model.replay;

import com.sydetro.app.util.protocol.ReplayInfo.User;
import com.sydetro.app.util.protocol.ReplayInfo.UserTimeline;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Set;

class TimelineBuilder {

    private ArrayList<UserTimeline> timelines = new ArrayList<>();

    // Constructor
    public TimelineBuilder(List<AudioTrack> audios, ArrayList<User> users, Set<Integer> participants) {
        // 只保留参与者用户的timeline
        ArrayList<User> filteredUsers = filterUsers(users, participants);

        // 构建所有时间线段范围
        TimeRange range = new TimeRange();
        // The span covers the tracks and the filtered users' timelines; if nothing was added or
        // max is not greater than min, the constructor returns early and the list stays empty.
        for (AudioTrack audio : audios) {
            range.addStart(audio.getBeginTime());
            range.addEnd(audio.getEndTime());
        }
        for (User user : filteredUsers) {
            for (UserTimeline timeline : user.getTimeline()) {
                range.addStart(timeline.getBeginTime());
                range.addEnd(timeline.getEndTime());
            }
        }
        // 空判断
        if (range.isEmpty())
            return;

        // 构建固定间隔时间线
        SlotGrid grid = new SlotGrid(range.getMin(), range.getMax());

        // 标记每个1s区间是否同时有音频和用户
        BitSet needVideo = new BitSet();
        // Only the start of each slot is tested: a track over [1500,4200) marks the slots at 2000,
        // 3000 and 4000 but not the one at 1000.
        for (int i = 0; i < grid.getCount(); i++)
            needVideo.set(i, hasAudioAt(audios, grid.getSlotStart(i)));
        // The user check runs only on slots that already have audio, so a slot stays marked only
        // when both hold at its start.
        for (int i = 0; i < grid.getCount(); i++)
            if (needVideo.get(i))
                needVideo.set(i, hasUserAt(filteredUsers, grid.getSlotStart(i)));

        // 合并相邻区间生成时间线
        TimelineMerger merger = new TimelineMerger();
        // Marked slots are handed over in ascending order, which is what the merger's adjacency
        // check depends on.
        for (int i = 0; i < grid.getCount(); i++)
            if (needVideo.get(i))
                merger.add(grid.getSlot(i));

        timelines = merger.finish();
    }

    public ArrayList<UserTimeline> getTimelines() {
        return timelines;
    }

    // Utils
    private boolean hasAudioAt(List<AudioTrack> audios, long position) {
        for (AudioTrack audio : audios) {
            if (position >= audio.getBeginTime() && position < audio.getEndTime())
                return true;
        }

        return false;
    }

    private boolean hasUserAt(ArrayList<User> users, long position) {
        for (User user : users) {
            for (UserTimeline timeline : user.getTimeline()) {
                // An end time of 0 is treated as open, meaning the user is present from the begin
                // time onward.
                if (position >= timeline.getBeginTime() &&
                        (position < timeline.getEndTime() || timeline.getEndTime() == 0))
                    return true;
            }
        }

        return false;
    }

    private ArrayList<User> filterUsers(ArrayList<User> users, Set<Integer> participants) {
        ArrayList<User> filteredUsers = new ArrayList<>();

        for (User user : users) {
            // A user is kept only when its user id is in the participant set.
            if (participants.contains(user.getUser()))
                filteredUsers.add(user);
        }

        return filteredUsers;
    }

    // SlotGrid
    private static class SlotGrid {

        private final long start;
        private final long end;
        private final int count;

        /**
         * The start is rounded down to a whole second, and the end is rounded down and then
         * extended by one second so the last slot contains max. Start 1500 and end 4200 give a
         * grid from 1000 to 5000 with 4 slots.
         */
        public SlotGrid(long start, long end) {
            this.start = start / 1000 * 1000;
            this.end = end / 1000 * 1000 + 1000;
            this.count = (int) (this.end - this.start) / 1000;
        }

        public int getCount() {
            return count;
        }

        public long getSlotStart(int index) {
            return this.start + index * 1000;
        }

        /**
         * Slot i covers [start + i*1000, start + (i+1)*1000).
         */
        public UserTimeline getSlot(int index) {
            return new UserTimeline(getSlotStart(index), getSlotStart(index + 1));
        }
    }

    // TimelineMerger
    private static class TimelineMerger {

        private ArrayList<UserTimeline> timelines;

        private UserTimeline previous;

        public TimelineMerger() {
            timelines = new ArrayList<>();
        }

        /**
         * A slot that begins exactly where the pending span ends extends it; a larger gap closes
         * the pending span. Slots at 1000, 2000 and 4000 give [1000,3000) and [4000,5000).
         */
        public void add(UserTimeline timeline) {
            if (previous == null) {
                previous = timeline;
            } else {
                if (timeline.getBeginTime() > previous.getEndTime()) {
                    timelines.add(previous);
                    previous = timeline;
                } else {
                    previous = new UserTimeline(previous.getBeginTime(), timeline.getEndTime());
                }
            }
        }

        /**
         * Adds the pending span that add has not closed yet; with no slots added the list is
         * empty.
         */
        public ArrayList<UserTimeline> finish() {
            if (previous != null)
                timelines.add(previous);

            return timelines;
        }
    }

    // Time Range
    private static class TimeRange {

        /**
         * The flags record whether any start or end was added, since min and max begin at sentinel
         * extremes.
         */
        private boolean hasBegin = false;
        private boolean hasEnd = false;

        private long min = Long.MAX_VALUE;
        private long max = Long.MIN_VALUE;

        public void addStart(long time) {
            hasBegin = true;
            if (time < min) min = time;
        }

        public void addEnd(long time) {
            hasEnd = true;
            if (time > max) max = time;
        }

        public long getMin() {
            return min;
        }

        public long getMax() {
            return max;
        }

        /**
         * Empty when starts or ends are missing, or when max does not exceed min.
         */
        public boolean isEmpty() {
            return !hasBegin || !hasEnd || (max - min) <= 0;
        }
    }
}
