/*
 * Exercises the replay model against one JSON record: reading it, building a timeline of whole
 * seconds with audio and a chosen participant present, mapping timeline positions onto audio
 * tracks, rejecting a cut-off compressed record, and picking the page shown at a time. Track is a
 * stub AudioTrack whose fields show what the sequencer last asked of it. JUnit creates a new test
 * object per method, so each test starts with fresh tracks.
 */
package com.sydetro.app.model.replay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.sydetro.app.util.protocol.Graphics;
import com.sydetro.app.util.protocol.Page;
import com.sydetro.app.util.protocol.Point;
import com.sydetro.app.util.protocol.ReplayInfo;
import com.sydetro.app.util.protocol.ReplayInfo.User;
import com.sydetro.app.util.protocol.ReplayInfo.UserTimeline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;

@RunWith(RobolectricTestRunner.class)
public class ReplayRulesTest {
    // Teacher 7 is present 9-12 s and from 14 s on (still open); student 8 all along. Audio covers 10-13 s and 15-18.5 s.
    private static final String RECORD = "{\"timeline\": {"
            + "\"user\": [{\"user\": 7, \"timeline\": [{\"begin_time\": 9000, \"end_time\": 12000}, {\"begin_time\": 14000, \"end_time\": 0}]},"
            + " {\"user\": 8, \"timeline\": [{\"begin_time\": 0, \"end_time\": 20000}]}],"
            + "\"page\": [{\"begin_time\": 9000, \"end_time\": 14000, \"page\": \"p1\"}, {\"begin_time\": 14000, \"end_time\": 0, \"page\": \"p2\"}]},"
            + "\"tags\": [{\"user\": 8, \"text\": \"again\", \"create_time\": 11000}],"
            + "\"pages\": [{\"id\": \"p1\", \"path\": \"/ppt/a.png\", \"creator\": 7, \"add_time\": 9000, \"remove_time\": 0,"
            + " \"graphics\": [{\"id\": \"g1\", \"type\": \"line\", \"creator\": 7, \"color\": 65280, \"add_time\": 9500, \"remove_time\": 0,"
            + " \"payload\": {\"points\": [{\"x\": 0.25, \"y\": 0.5, \"create_time\": 9500}, {\"x\": 0.75, \"y\": 0.5, \"create_time\": 9600}]}}]}]}";

    // a clip that only records what the sequencer asks of it
    private static class Track extends AudioTrack {
        /**
         * Stays -1 until the sequencer seeks; getPlayedLength reports it back.
         */
        long position = -1;
        boolean sounding;

        /**
         * begin and duration are in ms on the record's clock, so first covers 10000 to 13000 and
         * second 15000 to 18500.
         */
        Track(long begin, long duration) {
            super(begin, duration);
        }

        public void play() {
            sounding = true;
        }

        public void seekTo(long pos) {
            position = pos;
        }

        public void pause() {
            sounding = false;
        }

        public long getPlayedLength() {
            return position;
        }

        public boolean isPlaying() {
            return sounding;
        }

        /**
         * It never finishes, so only the sequencer's own calls decide whether a track is sounding.
         */
        public boolean isFinished() {
            return false;
        }
    }

    private final ReplayInfo info = new Gson().fromJson(RECORD, ReplayInfo.class);
    private final Track first = new Track(10000, 3000);
    private final Track second = new Track(15000, 3500);
    private final List<AudioTrack> tracks = Arrays.asList(first, second);

    /**
     * Flattens the spans into begin, end pairs, keeping an end of 0 as the record gives it.
     */
    private static List<Long> spans(List<UserTimeline> timelines) {
        List<Long> result = new ArrayList<>();
        for (UserTimeline timeline : timelines) {
            result.add(timeline.getBeginTime());
            result.add(timeline.getEndTime());
        }
        return result;
    }

    @Test
    public void theRecordReadsFromItsJson() {
        User teacher = info.getTimeline().getUser().get(0);
        assertEquals(7, teacher.getUser());
        List<UserTimeline> presence = new ArrayList<>();
        teacher.getTimeline().forEach(presence::add);
        // The teacher's open span reads back with end 0, unchanged from the JSON.
        assertEquals(Arrays.asList(9000L, 12000L, 14000L, 0L), spans(presence));
        assertEquals("p2", info.getTimeline().getPage().get(1).getPage());
        assertEquals("again", info.getTags().get(0).text());
        assertEquals(11000, info.getTags().get(0).createTime());
        Page page = info.getPages().iterator().next();
        assertEquals("/ppt/a.png", page.getPath());
        Graphics line = page.getGraphics().get(0);
        assertEquals(65280, line.getColor());
        Point end = line.getLine().getPoints().get(1);
        assertEquals(0.75f, end.x(), 0);
        assertEquals(9600, end.createTime());
    }

    @Test
    public void theTimelineKeepsWholeSecondsWithAudioAndAParticipantPresent() {
        ArrayList<User> users = info.getTimeline().getUser();
        // Teacher 7: audio 10-13 s meets presence 9-12 s in 10-12 s, and audio 15-18.5 s meets
        // presence from 14 s in 15-18.5 s, which is widened to the whole second 19 s. Student 8 is
        // present throughout, so the first span keeps its full 10-13 s.
        assertEquals(Arrays.asList(10000L, 12000L, 15000L, 19000L),
                spans(new TimelineBuilder(tracks, users, Collections.singleton(7)).getTimelines()));
        assertEquals(Arrays.asList(10000L, 13000L, 15000L, 19000L),
                spans(new TimelineBuilder(tracks, users, Collections.singleton(8)).getTimelines()));
        // Participant 9 is not in the record, so the timeline is empty.
        assertTrue(new TimelineBuilder(tracks, users, Collections.singleton(9)).getTimelines().isEmpty());
    }

    @Test
    public void seekingPlaysTheTrackAtThatTimeFromTheRightOffset() {
        AudioSequencer sequencer = new AudioSequencer(tracks, info.getTimeline().getUser(), Collections.singleton(7));
        // Duration is (12000 - 10000) + (19000 - 15000) = 6000, and audio time 11000 lies 1000
        // into the first span.
        assertEquals(6000, sequencer.getDuration());
        assertEquals(1000, sequencer.toTimeline(11000));

        // Timeline 1500 lies in the first span, which is audio 11500, 1500 ms into first.
        sequencer.seekTo(1500);
        assertEquals(1500, first.position);
        assertTrue(first.sounding);
        assertEquals(1500, sequencer.getTimelinePosition());

        // 2500 is 500 past the first span's 2000 ms, which is audio 15000 + 500; first is paused
        // and second plays from offset 500.
        sequencer.seekTo(2500);
        assertFalse(first.sounding);
        assertEquals(500, second.position);
        assertTrue(second.sounding);
        assertEquals(15500, sequencer.getAudioPosition());

        sequencer.pause();
        // Seeking sets the offset but does not resume play after pause.
        sequencer.seekTo(1000);
        assertEquals(1000, first.position);
        assertFalse("a paused replay stays paused", first.sounding);

        // 5700 is audio 15000 + 3700 = 18700, past second's end at 18500, so no track sounds and
        // the timeline position reads the full 6000.
        sequencer.seekTo(5700);
        assertFalse("past the last track's end it is silent", first.sounding || second.sounding);
        assertEquals(6000, sequencer.getTimelinePosition());
    }

    @Test
    public void aCutOffRecordFailsToLoad() throws Exception {
        Deflater deflater = new Deflater();
        deflater.setInput(RECORD.getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        // 4096 bytes hold this record's compressed form in one deflate call, and length / 2 then
        // cuts the stream in the middle.
        byte[] zipped = new byte[4096];
        int length = deflater.deflate(zipped);
        // Loading runs on a daemon thread behind a FutureTask, so a loader that never returns
        // fails the test after 10 s through a timeout without keeping the JVM alive.
        FutureTask<ReplayPlayer> load = new FutureTask<>(
                () -> new ReplayPlayer(Arrays.copyOf(zipped, length / 2), tracks, Collections.singleton(7), null, null));
        Thread loader = new Thread(load);
        loader.setDaemon(true);
        loader.start();
        try {
            load.get(10, TimeUnit.SECONDS);
            fail("loaded half a record");
        } catch (ExecutionException e) {
            // The constructor's exception reaches the test wrapped as the cause of the
            // ExecutionException.
            assertTrue(e.getCause() instanceof DataFormatException);
        }
    }

    @Test
    public void thePageShownIsTheLastOneSwitchedToByThen() {
        // Pages: p1 from 9000 and p2 from 14000 with no end; a switch takes effect at its begin
        // time, and before the first switch the page is "".
        PageIndex index = new PageIndex(info.getTimeline().getPage());
        assertEquals("", index.getPageAt(8999));
        assertEquals("p1", index.getPageAt(9000));
        assertEquals("p1", index.getPageAt(13999));
        assertEquals("p2", index.getPageAt(14000));
        assertEquals("p2", index.getPageAt(99000));
    }
}
