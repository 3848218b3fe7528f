/*
 * Plays a set of audio tracks as one continuous timeline with the gaps cut out. The constructor
 * asks TimelineBuilder for the spans where audio and participating users overlap and lays them end
 * to end as OffsetSpans, each holding its start on that compacted timeline. startPlayback starts a
 * thread that polls every 100 ms. When the position has left every span, or the current track has
 * finished, the thread re-seeks through seekAudio. seekAudio swaps the active Playback for an
 * AudioPlayback on the covering track, or for a SilentPlayback past the end. play, pause, seekTo
 * and the polling step share the object lock, so a swap does not interleave with a user command.
 * Positions come in two forms, absolute audio time and compacted timeline time, converted by
 * audioToTimeline and timelineToAudio.
 */
package com.sydetro.app.model.replay;

import android.support.annotation.Nullable;

import com.a.a.d_2;
import com.a.a.e_2;
import com.sydetro.app.util.protocol.ReplayInfo.User;
import com.sydetro.app.util.protocol.ReplayInfo.UserTimeline;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class AudioSequencer {

    private final static d_2 logger = e_2.a(AudioSequencer.class.getSimpleName()).a();

    /**
     * Audio-time start of the first span and end of the last; both are 0 when there are no spans.
     * IdlePlayback reports beginTime and SilentPlayback reports endTime.
     */
    private long beginTime;
    private long endTime;
    /**
     * Sum of all span lengths, which is the length of the compacted timeline; it equals the final
     * offset reached in the constructor loop.
     */
    private long duration;

    private ArrayList<AudioTrack> audios = new ArrayList<>();
    /**
     * Each span's offset is the total length of all spans before it. Spans [1000,3000) and
     * [5000,6000) get offsets 0 and 2000, and duration becomes 3000.
     */
    private ArrayList<OffsetSpan> timelineSpans = new ArrayList<>();

    /**
     * Starts idle, and IdlePlayback reports finished, so the first poll seeks to beginTime and
     * loads real audio.
     */
    private Playback playback = new IdlePlayback();

    private Thread playThread;
    /**
     * Volatile so the poll loop sees stopPlayback's false without taking the lock.
     */
    private volatile boolean playing;

    public AudioSequencer(List<AudioTrack> tracks, ArrayList<User> users, Set<Integer> participants) {
        this.audios.addAll(tracks);

        // Print audio timeline
        for (int i = 0; i < audios.size(); i++) {
            AudioTrack audio = audios.get(i);
            logger.b("Audio[%d]: beginTime = %d, endTime = %d", i, audio.getBeginTime(), audio.getEndTime());
        }

        // Timeline
        ArrayList<UserTimeline> timelines = new TimelineBuilder(tracks, users, participants).getTimelines();

        // Timeline span
        long offset = 0;
        for (UserTimeline timeline : timelines) {
            logger.b("User&&Audio: beginTime = %d, endTime = %d", timeline.getBeginTime(), timeline.getEndTime());
            timelineSpans.add(new OffsetSpan(timeline.getBeginTime(), timeline.getEndTime(), offset));
            // Advances by the span's own length, so the next span starts right where this one ends
            // on the compacted timeline.
            offset += timeline.getEndTime() - timeline.getBeginTime();
        }

        if (timelineSpans.size() > 0) {
            this.beginTime = timelineSpans.get(0).getBeginTime();
            this.endTime = timelineSpans.get(timelineSpans.size() - 1).getEndTime();
        } else {
            this.beginTime = 0;
            this.endTime = 0;
        }
        logger.b("beginTime = %d, endTime = %d", this.beginTime, this.endTime);

        // Duration
        for (OffsetSpan span : timelineSpans)
            this.duration += span.endTime - span.beginTime;
        logger.b("duration = %d", this.duration);
    }

    public int startPlayback() {
        playing = true;
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends only when stopPlayback clears playing; an interrupt during the
                // sleep is logged and the loop keeps going.
                while (playing) {
                    syncPlayback();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        logger.a("", e);
                    }
                }
            }
        });
        playThread.start();
        logger.a("start");

        return 0;
    }

    public int stopPlayback() {
        if (playThread != null) {
            try {
                playing = false;
                // Waiting for the poll thread to exit means no poll can swap in a playing track
                // after the pause below.
                playThread.join();
            } catch (InterruptedException e) {
                logger.a("", e);
            }
        }

        playback.pause();
        logger.a("stop");

        return 0;
    }

    public synchronized int play() {
        logger.a("play");
        return playback.play();
    }

    public synchronized int pause() {
        logger.a("pause");
        return playback.pause();
    }

    public synchronized int seekTo(long pos) {
        logger.b("setPos: pos = %d", pos);
        // The argument is a compacted timeline position; it is turned into audio time before the
        // Playback is replaced.
        return seekAudio(timelineToAudio(pos));
    }

    // Current position
    public long getTimelinePosition() {
        // The Playback reports audio time, which is mapped back onto the compacted timeline for
        // callers.
        return audioToTimeline(playback.getPosition());
    }

    public long getAudioPosition() {
        return playback.getPosition();
    }

    public long getDuration() {
        return duration;
    }

    // Position converting
    public long toTimeline(long audioPosition) {
        return audioToTimeline(audioPosition);
    }

    // Inner Utils
    private synchronized void syncPlayback() {
        // A position inside any span needs nothing. In a gap, seekAudio jumps to the next span's
        // start: pos 3500 between [1000,3000) and [5000,6000) moves to 5000.
        if (!playback.isFinished()) {
            long pos = playback.getPosition();
            for (OffsetSpan span : timelineSpans) {
                if (pos >= span.getBeginTime() && pos < span.getEndTime()) {
                    return;
                }
            }

            logger.b("_seek: timeline, pos = %d", playback.getPosition());
            seekAudio(pos);
        } else {
            logger.b("_seek: complete, pos = %d", playback.getEndPosition());
            // A finished track re-seeks from its end time, which lands in the next span and track,
            // or gives silence when nothing is left.
            seekAudio(playback.getEndPosition());
        }
    }

    /**
     * Always returns 0; a position with no span or track left after it becomes silence rather than
     * an error.
     */
    private int seekAudio(long pos) {
        // Within timeline
        OffsetSpan timelineSpan = findTimelineAt(pos);
        if (timelineSpan == null) {
            setPlayback(new SilentPlayback());
        } else {
            // findTimelineAt returns the first span ending after pos, which may start later, so
            // pos is moved up to that span's start.
            if (pos < timelineSpan.getBeginTime()) {
                pos = timelineSpan.getBeginTime();
            }

            // Within audio
            AudioTrack audio = findAudioAt(pos);
            // A track that starts after pos is still accepted here, and AudioPlayback.load then
            // plays it from its beginning.
            if (audio == null) {
                setPlayback(new SilentPlayback());
            } else {
                AudioPlayback audioPlayback = new AudioPlayback(audio, pos);
                setPlayback(audioPlayback);
            }
        }

        return 0;
    }

    private void setPlayback(Playback newPlayback) {
        // Once past the end, every poll seeks again to endTime; this early return stops each poll
        // from replacing one silence with another.
        if (newPlayback instanceof SilentPlayback && playback instanceof SilentPlayback)
            return;

        logger.a("setAudio ...");

        // The old Playback reports its paused state before it stops, and the new one is loaded
        // with it, so a seek made while paused stays paused.
        boolean pausing = playback.save();
        playback.stop();

        newPlayback.load(pausing);
        playback = newPlayback;

        logger.a("setAudio done");
    }

    @Nullable
    private AudioTrack findAudioAt(long audioPosition) {
        // Returns the first track in list order whose end lies after the position; that track may
        // not have begun yet.
        for (AudioTrack audio : audios) {
            if (audioPosition < audio.getEndTime())
                return audio;
        }
        return null;
    }

    @Nullable
    private OffsetSpan findTimelineAt(long audioPosition) {
        // Same first-match rule as findAudioAt, applied to the spans; null means the position is
        // at or past the last span's end.
        for (OffsetSpan span : timelineSpans) {
            if (audioPosition < span.getEndTime())
                return span;
        }
        return null;
    }

    private long audioToTimeline(long audioPosition) {
        long position = 0;

        for (int i = timelineSpans.size() - 1; i >= 0; i--) {
            OffsetSpan span = timelineSpans.get(i);
            if (audioPosition >= span.getBeginTime()) {
                position = span.getOffset() + (audioPosition - span.getBeginTime());
                break;
            }
        }

        return position;
    }

    /**
     * Inverse of audioToTimeline: finds the last span whose offset is at or before the position.
     * Timeline 2500 picks the span at offset 2000 and gives 5000 + 500 = 5500; values past
     * duration run beyond the last span's end.
     */
    private long timelineToAudio(long timelinePosition) {
        long position = 0;

        for (int i = timelineSpans.size() - 1; i >= 0; i--) {
            OffsetSpan span = timelineSpans.get(i);
            if (timelinePosition >= span.getOffset()) {
                position = span.getBeginTime() + (timelinePosition - span.getOffset());
                break;
            }
        }

        return position;
    }

    // Inner Class
    private static class OffsetSpan {
        private long beginTime;
        private long endTime;
        /**
         * Start of this span on the compacted timeline, in the same units as beginTime and
         * endTime.
         */
        private long offset;

        public OffsetSpan(long beginTime, long endTime, long offset) {
            this.beginTime = beginTime;
            this.endTime = endTime;
            this.offset = offset;
        }

        public long getBeginTime() {
            return beginTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getOffset() {
            return offset;
        }
    }

    /**
     * Drives one AudioTrack; startOffset is an absolute audio time, and load turns it into a
     * position relative to the track.
     */
    private static class AudioPlayback implements Playback {

        private AudioTrack track;
        private long startOffset;

        public AudioPlayback(AudioTrack audio, long streamPosition) {
            this.track = audio;
            this.startOffset = streamPosition;
        }

        @Override
        public boolean save() {
            logger.b("%s.save: value = %s", getClass().getSimpleName(), !track.isPlaying());
            return !this.track.isPlaying();
        }

        @Override
        public void load(boolean paused) {
            logger.b("%s.load: value = %s", getClass().getSimpleName(), paused);

            // If the track begins after the requested time, it starts from 0; otherwise it seeks
            // to the distance into the track, so 5500 on a track beginning at 5000 seeks to 500.
            if (track.getBeginTime() > startOffset) {
                this.track.seekTo(0);
            } else {
                this.track.seekTo(startOffset - this.track.getBeginTime());
            }

            if (paused)
                this.track.pause();
            else
                this.track.play();
        }

        @Override
        public int play() {
            logger.b("%s.play", getClass().getSimpleName());
            this.track.play();
            return 0;
        }

        @Override
        public int pause() {
            logger.b("%s.pause", getClass().getSimpleName());
            this.track.pause();
            return 0;
        }

        /**
         * Stopping only pauses the underlying track.
         */
        @Override
        public int stop() {
            this.track.pause();
            return 0;
        }

        @Override
        public long getPosition() {
            // Absolute audio time, the track's begin time plus its played length, which is what
            // the span checks in syncPlayback compare against.
            return track.getCurrentTime();
        }

        @Override
        public long getEndPosition() {
            return track.getEndTime();
        }

        @Override
        public boolean isFinished() {
            return track.isFinished();
        }
    }

    /**
     * save reports whether the outgoing Playback is paused and load hands that flag to the
     * incoming one; getPosition and getEndPosition are absolute audio times.
     */
    interface Playback {

        void load(boolean pause);

        boolean save();

        int play();

        int pause();

        int stop();

        long getPosition();

        long getEndPosition();

        boolean isFinished();
    }

    /**
     * Stands in before the first poll. It reports itself finished at beginTime, so polling moves
     * to real audio at once, and it keeps a pause issued before that moment.
     */
    private class IdlePlayback implements Playback {

        private boolean paused = false;

        @Override
        public boolean save() {
            logger.b("%s.save: value = %s", getClass().getSimpleName(), paused);
            return this.paused;
        }

        @Override
        public void load(boolean paused) {
            logger.b("%s.load: value = %s", getClass().getSimpleName(), paused);
            this.paused = paused;
        }

        @Override
        public int play() {
            logger.b("%s.play", getClass().getSimpleName());
            paused = false;
            return 0;
        }

        @Override
        public int pause() {
            logger.b("%s.pause", getClass().getSimpleName());
            paused = true;
            return 0;
        }

        @Override
        public int stop() {
            return 0;
        }

        /**
         * Pinned to beginTime, so getTimelinePosition reads 0 before audio loads.
         */
        @Override
        public long getPosition() {
            return beginTime;
        }

        @Override
        public long getEndPosition() {
            return beginTime;
        }

        @Override
        public boolean isFinished() {
            return true;
        }
    }

    /**
     * Used when no span or track remains after a seek position; it keeps only the paused flag and
     * produces no sound.
     */
    private class SilentPlayback implements Playback {

        private boolean paused = false;

        @Override
        public boolean save() {
            logger.b("%s.save: value = %s", getClass().getSimpleName(), paused);
            return this.paused;
        }

        @Override
        public void load(boolean paused) {
            logger.b("%s.load: value = %s", getClass().getSimpleName(), paused);
            this.paused = paused;
        }

        @Override
        public int play() {
            logger.b("%s.play", getClass().getSimpleName());
            paused = false;
            return 0;
        }

        @Override
        public int pause() {
            logger.b("%s.pause", getClass().getSimpleName());
            paused = true;
            return 0;
        }

        @Override
        public int stop() {
            return 0;
        }

        /**
         * Pinned to endTime, which audioToTimeline maps to the full duration, so the position
         * reads as the end of the replay.
         */
        @Override
        public long getPosition() {
            return endTime;
        }

        @Override
        public long getEndPosition() {
            return endTime;
        }

        @Override
        public boolean isFinished() {
            return true;
        }
    }
}
