/*
 * Plays a recorded lesson on the replay screen. The tests check the loading stages, play and
 * pause, a jump to a tag, playing to the end, leaving during audio decoding, and a lesson with no
 * usable record. host prepares FileDownloader, disk space and MediaPlayer durations, and logs in
 * as a student before each test. MediaPlayer's shadow and the screen's position polling both run
 * by the main looper's clock, so tests move that clock with elapse instead of sleeping;
 * waitWhileLoading does the same inside its poll so queued download messages get delivered.
 */
package com.sydetro.app.presentation.common.replay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sydetro.app.AppTestCase;
import com.sydetro.app.R;
import com.sydetro.app.model.cache.CacheManager;
import com.sydetro.app.model.page.LineGraphic;
import com.sydetro.app.model.page.BoardPage;
import com.sydetro.app.presentation.base.gl.GlPages;
import com.sydetro.app.presentation.base.gl.MapView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class ReplayActivityTest extends AppTestCase {
    private ActivityController<ReplayActivity> controller;
    private ReplayActivity activity;

    // The host's part under Robolectric: FileDownloader's service, which the app starts, free space on the disk, and
    // what MediaPlayer learns from a data source (here from the downloaded file's WAV header).
    @Before
    public void host() {
        // Creating the service and sending it one start command brings FileDownloader's service up
        // inside the test process so that downloads can run.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1);
        // Gives the cache directory StatFs figures of 1024 total, free and available blocks.
        ShadowStatFs.registerStats(CacheManager.getInstance().getCachePath(), 1024, 1024, 1024);
        ShadowMediaPlayer.setMediaInfoProvider(ReplayActivityTest::wavInfo);
        loginAs(STUDENT);
    }

    /**
     * Finds the cached file whose path equals the data source and reads its duration from the WAV
     * header. The little-endian int at byte 40 is the data size and the one at byte 28 is bytes
     * per second, so 64000 bytes at 16000 bytes per second gives 4000 ms; null is returned when no
     * cached file matches.
     */
    private static ShadowMediaPlayer.MediaInfo wavInfo(DataSource source) {
        for (File file : new File(CacheManager.getInstance().getCachePath()).listFiles()) {
            if (DataSource.toDataSource(file.getPath()).equals(source)) {
                try {
                    ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
                    return new ShadowMediaPlayer.MediaInfo((int) (wav.getInt(40) * 1000L / wav.getInt(28)), 0);
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return null;
    }

    // FileDownloader hands its messages to the main thread in 10 ms batches: let the clock run while loading
    private void waitWhileLoading(String what, Callable<Boolean> done) {
        // Each poll first advances the clock 10 ms, so loading keeps moving while the condition is
        // rechecked.
        waitUntil(what, () -> {
            elapse(10);
            return done.call();
        });
    }

    private void open(String lesson) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplayActivity.class).putExtra("lesson", lesson);
        controller = Robolectric.buildActivity(ReplayActivity.class, intent).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private BoardPage shown() {
        return GlPages.shown((MapView) GlPages.read(activity, "whiteboardRenderer"));
    }

    // the page on the whiteboard is id, with its one line drawn up to the given point count
    private void waitForBoard(String id, int points) {
        waitUntil("page " + id + " with " + points + " points", () -> shown() != null && shown().getId().equals(id)
                && shown().getCanvas().hasBitmap() && (points == 0 ? shown().getGraphics().isEmpty()
                : shown().getGraphics().size() == 1 && ((LineGraphic) shown().getGraphics().get(0)).getPoints().size() == points));
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    // lets time pass on the main thread's clock, which MediaPlayer plays by
    private void elapse(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void loadsTheRecordThenPlaysPausesAndSeeksToATag() {
        open("5011");
        List<String> steps = new ArrayList<>();
        List<Float> percents = new ArrayList<>();
        TextView loading = (TextView) activity.findViewById(R.id.tv_loading);
        DonutProgress donut = (DonutProgress) activity.findViewById(R.id.dp_pencent);
        steps.add(loading.getText().toString());
        // Records each new loading text, tagged " (donut)" while the progress ring is visible, and
        // samples the ring's private progress field at those moments; only a repeat of the
        // previous entry is dropped.
        loading.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                String step = s + (donut.getVisibility() == View.VISIBLE ? " (donut)" : "");
                if (donut.getVisibility() == View.VISIBLE) {
                    percents.add((Float) GlPages.read(donut, "progress"));
                }
                if (!steps.get(steps.size() - 1).equals(step)) {
                    steps.add(step);
                }
            }
        });
        // The loading overlay turning INVISIBLE marks the replay as ready to play.
        waitWhileLoading("replay ready", () -> activity.findViewById(R.id.rl_loading).getVisibility() == View.INVISIBLE);
        assertEquals("正在获取课程信息…", steps.get(0));
        assertTrue(steps.toString(), steps.containsAll(Arrays.asList("正在解码音频 1/2", "正在解码音频 2/2")));
        assertTrue(steps.toString(), steps.stream().anyMatch(step -> step.matches("正在下载.* \\(donut\\)")));
        assertEquals("正在解析板书…", steps.get(steps.size() - 1));
        // Every sampled progress value must lie within 0 to 100, and at least one must have been
        // taken.
        assertTrue(percents.toString(), !percents.isEmpty() && percents.stream().allMatch(p -> p >= 0 && p <= 100));
        assertEquals("00:04", text(R.id.tv_duration));
        waitForBoard("p1", 0);

        // it plays once ready; the toggle pauses it and brings up the big play button
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_play).getVisibility());
        // Playback starts by itself when ready, so after one second the toggle is a pause, which
        // shows the big play button.
        elapse(1000);
        tap(R.id.iv_play_or_pause);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_play).getVisibility());
        // The extra 600 ms lets the position display refresh to 00:01 with six points of the line
        // drawn, and the following second without change proves the player is paused.
        elapse(600);
        assertEquals("00:01", text(R.id.tv_pos));
        waitForBoard("p1", 6);
        elapse(1000);
        assertEquals("00:01", text(R.id.tv_pos));

        tap(R.id.iv_show_tags);
        RecyclerView tags = (RecyclerView) activity.findViewById(R.id.rv_tags);
        // The tag list is laid out at 400 by 400 by hand so that both tag rows exist as children.
        tags.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        tags.layout(0, 0, 400, 400);
        assertEquals(2, tags.getChildCount());
        assertEquals("重点 00:01", ((TextView) tags.getChildAt(0).findViewById(R.id.tv_tag)).getText().toString());
        TextView example = (TextView) tags.getChildAt(1).findViewById(R.id.tv_tag);
        assertEquals("例题 00:03", example.getText().toString());
        // Tapping the 00:03 tag seeks to three seconds, which lands on page p2 with nine points
        // drawn, and playback stays paused.
        example.performClick();
        elapse(600);
        assertEquals("00:03", text(R.id.tv_pos));
        waitForBoard("p2", 9);
        elapse(1000);
        assertEquals("still paused on the next track", "00:03", text(R.id.tv_pos));

        // the big play button plays it on to the end
        tap(R.id.iv_play);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.iv_play).getVisibility());
        // Each poll advances the clock 100 ms until the position reaches the 00:04 end.
        waitUntil("played to the end", () -> {
            elapse(100);
            return text(R.id.tv_pos).equals("00:04");
        });
        controller.pause().stop().destroy();
        // After the screen is destroyed, a further second on the clock must leave the position
        // unchanged.
        elapse(1000);
        assertEquals("the position poll ends with the screen", "00:04", text(R.id.tv_pos));
    }

    @Test
    public void leavingWhileTheAudioDecodesLeavesNoPlayerBehind() throws Exception {
        // the second audio's decoding waits until the screen is gone
        CountDownLatch left = new CountDownLatch(1);
        AtomicInteger decoded = new AtomicInteger();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            if (decoded.incrementAndGet() == 2) {
                try {
                    left.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            return wavInfo(source);
        });
        open("5011");
        // "正在解码音频 2/2" appears once the second decode has started and is therefore blocked on the
        // latch.
        waitWhileLoading("second audio decoding", () -> text(R.id.tv_loading).equals("正在解码音频 2/2"));
        controller.pause().stop().destroy();
        left.countDown();
        // A real sleep, not a clock advance, because the released decode finishes on another
        // thread; afterwards the presenter's player field must be null.
        Thread.sleep(1500);
        assertNull(GlPages.read(GlPages.read(activity, "presenter"), "player"));
    }

    @Test
    public void aLessonWithoutASuccessfulRecordShowsItsError() {
        // Lesson 5013 has no successful record: the server's "non record" message is toasted, the
        // overlay is hidden and no page is shown.
        open("5013");
        waitUntil("error shown", () -> "non record".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rl_loading).getVisibility());
        assertTrue(shown() == null);
        controller.pause().stop().destroy();
    }
}
