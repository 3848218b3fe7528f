/*
 * Runs the replay screen's loading pipeline and owns the resulting player. execute fetches the
 * lesson, keeps the session records marked successful and hands the first one to a ReplayLoader.
 * When its bytes and tracks arrive, a new thread builds a ReplayPlayer, starts it and reports the
 * duration and user tags to the view. stop can come from the UI thread at any stage, and the
 * stopped flag keeps late results from reviving playback. The view works in whole seconds and the
 * player in units 1000 times finer.
 */
package com.sydetro.app.presentation.common.replay;

import com.a.a.d_2;
import com.a.a.e_2;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.error.ErrorNotice;
import com.sydetro.app.error.ErrorReport;
import com.sydetro.app.model.session.Lesson;
import com.sydetro.app.model.session.LessonRepository;
import com.sydetro.app.model.board.preload.ImageLoader;
import com.sydetro.app.model.board.preload.ResultCallback;
import com.sydetro.app.model.replay.AudioTrack;
import com.sydetro.app.model.replay.ReplayPlayer;
import com.sydetro.app.util.bizapi.ds.Session;
import com.sydetro.app.util.bizapi.ds.SessionRecord;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.DataFormatException;

public class ReplayPresenterImpl implements ReplayContract.ReplayPresenter {

    private static final d_2 LOG = e_2.a(ReplayPresenterImpl.class.getSimpleName()).a();

    private final String lessonId;
    private final ImageLoader imageLoader;
    private final ResultCallback resultCallback;
    private final ReplayContract.ReplayView view;
    private final ErrorHandler loadErrorHandler;
    /**
     * Receives failures from this class and from its loader, including "non record" when no usable
     * record exists.
     */
    private final ErrorHandler errorHandler;

    private ReplayLoader loader;
    private ReplayPlayer player;

    private Lesson lessonInfo;
    private ArrayList<SessionRecord> records;
    /**
     * Set to 0 before loadRecord and reported to the view as the current record. It counts only
     * the successful records kept in records.
     */
    private int recordIndex;

    /**
     * Written in stop() and read in onLessonLoaded and onReplayLoaded under the same lock, so a
     * lesson or a player arriving after stop is dropped.
     */
    private boolean stopped = false;

    public ReplayPresenterImpl(String lessonId, ImageLoader imageLoader, ResultCallback resultCallback,
            ReplayContract.ReplayView view, ErrorHandler loadErrorHandler, ErrorHandler errorHandler) {
        this.lessonId = lessonId;
        this.imageLoader = imageLoader;
        this.resultCallback = resultCallback;
        this.view = view;
        // accept runs before the two error handler fields are assigned, so the view must only
        // store the reference there.
        view.accept(this);
        this.loadErrorHandler = loadErrorHandler;
        this.errorHandler = errorHandler;
    }

    @Override
    public void execute() {
        // Clears an earlier stop, so a restarted presenter accepts results again.
        stopped = false;

        loadLesson();
    }

    @Override
    public synchronized void stop() {
        stopped = true;

        if (loader != null) {
            loader.cancel();
            loader = null;
        }

        if (player != null) {
            player.stop();
            player = null;
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void resume() {
        if (player != null) {
            player.play();
        }
    }

    @Override
    public void seekTo(long time) {
        if (player != null) {
            // The view passes seconds: 90 becomes 90000 for the player.
            player.seekTo(time * 1000);
        }
    }

    @Override
    public long getPosition() {
        // Integer division truncates: 65400 gives 65. The result is 0 before a player exists or
        // after stop.
        return player == null ? 0 : player.getCurrentPosition() / 1000;
    }

    private void loadLesson() {
        requestLesson();
    }

    private void requestLesson() {
        view.showLessonLoading();

        LessonRepository.getInstance().getLesson(lessonId, false, new LessonRepository.LessonCallback() {
            @Override
            public void onLoaded(Lesson value) {
                onLessonLoaded(value);
            }
        }, errorHandler);
    }

    private void onLessonLoaded(Lesson value) {
        // The lock is released before the work below, so a stop during that work is caught only by
        // the later checks in the loader and in onReplayLoaded.
        synchronized (this) {
            if (stopped) {
                return;
            }
        }

        lessonInfo = value;

        Session session = lessonInfo.getSession();
        if (session == null) {
            errorHandler.dispatch(new ErrorNotice(-1, "non record"));
            return;
        }

        ArrayList<SessionRecord> records = session.getRecords();
        if (records == null || records.size() == 0) {
            errorHandler.dispatch(new ErrorNotice(-1, "non record"));
            return;
        }

        // Only records whose isSucc is true are kept. If the first of three records failed, the
        // second becomes index 0.
        this.records = new ArrayList<SessionRecord>();
        for (SessionRecord record : records) {
            if (record.isSucc()) {
                this.records.add(record);
            }
        }

        if (this.records.size() == 0) {
            errorHandler.dispatch(new ErrorNotice(-1, "non record"));
            return;
        }

        recordIndex = 0;
        loadRecord();
    }

    private void loadRecord() {
        SessionRecord record = records.get(recordIndex);

        // Each loader stage is forwarded to the view, which posts it to the UI thread.
        loader = new ReplayLoader(record, new ReplayLoader.ProgressListener() {
            @Override
            public void onProgress(long current, long total) {
                view.showDownloading(current, total);
            }

            @Override
            public void onAudioProgress(int items, int index, long current, long total) {
                view.showDownloadingAudio(items, index, current, total);
            }

            @Override
            public void onDecodeProgress(int items, int index) {
                view.showDecodingAudio(items, index);
            }
        }, new ReplayLoader.LoadCallback() {
            @Override
            public void onLoaded(byte[] data, List<AudioTrack> records) {
                onReplayLoaded(data, records);
            }
        }, errorHandler);

        loader.start();
    }

    private void onReplayLoaded(final byte[] data, final List<AudioTrack> records) {
        // Runs on a new thread, and the view gets showDecoding before the player is built.
        new Thread(new Runnable() {
            @Override
            public void run() {
                view.showDecoding();

                // Only the lesson's teacher goes into the set passed to the player.
                Set<Integer> teachers = new HashSet<Integer>();
                teachers.add(lessonInfo.getResLesson().getTeacher());

                try {
                    ReplayPlayer loaded = new ReplayPlayer(data, records, teachers, imageLoader, resultCallback);
                    // A player loaded after stop is dropped unstarted.
                    synchronized (ReplayPresenterImpl.this) {
                        if (stopped) {
                            return;
                        }
                        player = loaded;
                        player.start();
                    }

                    // The duration goes out in seconds; the record count and index refer to the
                    // successful records only.
                    view.showReplayReady(ReplayPresenterImpl.this.records.size(), recordIndex,
                            player.getDuration() / 1000, buildTags());
                } catch (DataFormatException e) {
                    errorHandler.dispatch(new ErrorReport(-1, e.toString()));
                    LOG.a("", e);
                } catch (UnsupportedEncodingException e) {
                    errorHandler.dispatch(new ErrorReport(-1, e.toString()));
                    LOG.a("", e);
                }
            }
        }).start();
    }

    private List<ReplayContract.TagInfo> buildTags() {
        List<ReplayContract.TagInfo> tagList = new ArrayList<ReplayContract.TagInfo>();
        for (ReplayPlayer.UserTagEntry tag : player.getUserTags()) {
            LOG.b("user = %d, text = %s, time = %d", tag.getUser(), tag.getText(), tag.getTime());
            // The tag's user is passed as TagInfo's index, and its time is divided by 1000 into
            // seconds: 125000 becomes 125.
            tagList.add(new ReplayContract.TagInfo(tag.getUser(), tag.getTime() / 1000, tag.getText()));
        }
        return tagList;
    }
}
