/*
 * Replays a recorded board session together with its audio. The constructor inflates
 * zlib-compressed JSON into a ReplayInfo, loads its pages and line graphics into the inherited
 * page store, and builds a PlaybackController around an AudioSequencer and a PageIndex. start
 * launches the sequencer's polling thread plus a page thread. Every 40 ms the page thread reads
 * the audio position, looks up the page for that time and delivers it with graphics up to that
 * time. The public controls use compacted timeline positions, while page lookup uses absolute
 * audio time. currentPageId and currentTime are written by the page thread and read again in
 * onPageBitmapLoaded.
 */
package com.sydetro.app.model.replay;

import com.a.a.d_2;
import com.a.a.e_2;
import com.google.gson.Gson;
import com.sydetro.app.model.board.preload.ImageLoader;
import com.sydetro.app.model.board.preload.PagePreloader;
import com.sydetro.app.model.board.preload.ResultCallback;
import com.sydetro.app.model.page.LineGraphic;
import com.sydetro.app.model.page.BoardPage;
import com.sydetro.app.model.page.PageManager;
import com.sydetro.app.util.protocol.Graphics;
import com.sydetro.app.util.protocol.Page;
import com.sydetro.app.util.protocol.PayloadLine;
import com.sydetro.app.util.protocol.ReplayInfo;
import com.sydetro.app.util.protocol.ReplayInfo.Timeline;
import com.sydetro.app.util.protocol.UserTag;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class ReplayPlayer extends PagePreloader {

    private final static d_2 logger = e_2.a(ReplayPlayer.class.getSimpleName()).a();

    private PlaybackController controller;

    private String currentPageId = "";
    private long previousTime = 0;
    /**
     * Audio time of the last delivered frame; previousTime keeps the value it had before that.
     */
    private long currentTime = 0;

    public ReplayPlayer(byte[] zipped, List<AudioTrack> audios, Set<Integer> participants,
                        ImageLoader imageLoader, ResultCallback resultCallback)
            throws UnsupportedEncodingException, DataFormatException {
        super(new PageManager(), imageLoader, resultCallback);

        // loading data by unzip & gson
        String json = inflate(zipped);
        // A malformed or truncated payload fails in inflate with DataFormatException before any
        // JSON parsing.
        Gson gson = new Gson();
        ReplayInfo replayInfo = gson.fromJson(json, ReplayInfo.class);

        // init player
        controller = new PlaybackController(audios, replayInfo.getTimeline(), replayInfo.getTags(),
                participants);
        for (Page page : replayInfo.getPages()) {
            BoardPage page0 = new BoardPage(page.getId(), page.getPath(), page.getCreator(),
                    page.getAddTime(), page.getRemoveTime());
            for (Graphics graphic : page.getGraphics()) {
                PayloadLine line = graphic.getLine();
                // Only graphics carrying a line payload become board graphics; every other kind is
                // skipped.
                if (line != null) {
                    page0.addGraphic(new LineGraphic(graphic.getId(), graphic.getCreator(),
                            graphic.getColor(), graphic.getAddTime(), graphic.getRemoveTime(),
                            fromPoints(line.getPoints())));
                }
            }
            getStore().addPage(page0);
        }
    }

    public int start() {
        int rescode = controller.start();
        if (rescode != 0)
            logger.d("player.start failed, rescode = %d", rescode);
        return rescode;
    }

    public int stop() {
        controller.stop();
        return 0;
    }

    public int play() {
        return controller.play();
    }

    public int pause() {
        return controller.pause();
    }

    public int seekTo(long timelinePosition) {
        return controller.seekTo(timelinePosition);
    }

    public long getCurrentPosition() {
        return controller.getPosition();
    }

    public long getDuration() {
        return controller.getDuration();
    }

    public ArrayList<UserTagEntry> getUserTags() {
        return controller.getUserTags();
    }

    // Inner Utils
    private void updatePage(String pageId, long audioTime) {
        // 判断是否能复用
        if (pageId.equals(currentPageId)) {
            // When the page is the same and the store finds no graphic in the range from the last
            // delivered time to audioTime, the frame on screen is still correct and nothing is
            // delivered again.
            if (getStore().noGraphicInRange(currentPageId, 0L, currentTime, audioTime))
                return; // 复用
        }

        // 更新
        currentPageId = pageId;
        previousTime = currentTime;
        currentTime = audioTime;

        // 刷新显示
        refreshPage();
    }

    private void refreshPage() {
        // The delivered page comes from the store's range query ending at currentTime, so graphics
        // added later in the recording stay hidden.
        deliver(getStore().getPageInRange(currentPageId, 0L, currentTime));

        preloadAround(currentPageId);
    }

    @Override
    protected void onPageBitmapLoaded(String pageId) {
        logger.b("onLoaded, pageId = %s", pageId);
        // Also runs on the bitmap callback, reading state the page thread writes, so the latest
        // page and time are redrawn once its image arrives.
        if (pageId.equals(currentPageId))
            refreshPage();
    }

    /**
     * Expects zlib-wrapped deflate data, which is the default for Inflater. Malformed or truncated
     * data throws DataFormatException.
     */
    private String inflate(byte[] buffer) throws UnsupportedEncodingException, DataFormatException {
        Inflater inflater = new Inflater();
        inflater.reset();
        inflater.setInput(buffer);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            byte[] data = new byte[1024];
            while (!inflater.finished()) {
                int count = inflater.inflate(data);
                // Truncated input leaves the inflater needing input without ever finishing;
                // throwing here stops an endless loop.
                if (count == 0 && inflater.needsInput()) {
                    throw new DataFormatException("incomplete data");
                }
                outputStream.write(data, 0, count);
            }

            return new String(outputStream.toByteArray(), "UTF-8");
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                logger.a("", e);
            }

            // Frees the inflater's native buffers whether inflation succeeded or threw.
            inflater.end();
        }
    }

    private class PlaybackController {

        private final d_2 logger = e_2.a(PlaybackController.class.getSimpleName()).a();

        private AudioSequencer sequencer;
        private PageIndex pageIndex;
        private ArrayList<UserTagEntry> userTags;

        private Thread playThread;
        private volatile boolean running;

        public PlaybackController(List<AudioTrack> audios, Timeline timeline,
                                  ArrayList<UserTag> tags, Set<Integer> participants) {
            // The sequencer needs the user timelines and the participant set to work out which
            // audio spans count.
            sequencer = new AudioSequencer(audios, timeline.getUser(), participants);
            pageIndex = new PageIndex(timeline.getPage());

            userTags = new ArrayList<>();
            for (UserTag tag : tags) {
                // Tag times are audio times; each one is moved onto the compacted timeline, and
                // tags at or beyond the duration are dropped.
                long timelineTime = sequencer.toTimeline(tag.createTime());
                if (timelineTime < sequencer.getDuration())
                    userTags.add(new UserTagEntry(tag.user(), tag.text(), timelineTime));
            }
        }

        public int start() {
            logger.a("start ...");

            // Start audios
            int rescode = sequencer.startPlayback();
            if (rescode != 0) {
                logger.d("audios.play failed, rescode = %d", rescode);
                return rescode; // audio play failed
            }

            // Start page
            running = true;
            playThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (running) {
                        // Page lookup uses absolute audio time, because the page timeline entries
                        // are stored in audio time.
                        long audioTime = sequencer.getAudioPosition();

                        String pageId = pageIndex.getPageAt(audioTime);

                        updatePage(pageId, audioTime);

                        // A 40 ms pause between page updates; an interrupt is logged and the loop
                        // continues until running is cleared.
                        try {
                            Thread.sleep(40);
                        } catch (InterruptedException e) {
                            logger.a("", e);
                        }
                    }
                }
            });
            playThread.start();
            logger.a("start done");

            return 0;
        }

        public int stop() {
            if (playThread != null) {
                try {
                    running = false;
                    // Joining first means updatePage cannot run after stop returns; the audio is
                    // stopped only after that.
                    playThread.join();
                } catch (InterruptedException e) {
                    logger.a("", e);
                }
            }

            sequencer.stopPlayback();
            logger.a("stop");

            return 0;
        }

        public int play() {
            logger.a("play");
            return sequencer.play();
        }

        public int pause() {
            logger.a("pause");
            return sequencer.pause();
        }

        public int seekTo(long timelinePosition) {
            logger.a(String.format("seek: pos = %d", timelinePosition));
            return sequencer.seekTo(timelinePosition);
        }

        public long getPosition() {
            return sequencer.getTimelinePosition();
        }

        public long getDuration() {
            return sequencer.getDuration();
        }

        public ArrayList<UserTagEntry> getUserTags() {
            return userTags;
        }
    }

    /**
     * One user tag for display; time is on the compacted timeline, so it can be passed straight to
     * seekTo.
     */
    public static class UserTagEntry {
        private int user;
        private String text;
        private long time;

        public UserTagEntry(int user, String text, long time) {
            this.user = user;
            this.text = text;
            this.time = time;
        }

        public int getUser() {
            return user;
        }

        public String getText() {
            return text;
        }

        public long getTime() {
            return time;
        }
    }
}
