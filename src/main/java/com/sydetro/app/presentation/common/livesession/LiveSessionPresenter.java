/*
 * Joins a live lesson and drives its shared board and audio session. execute starts a
 * SessionJoiner, which loads the lesson, then a signaling key, then a channel key, each step
 * starting the next from its callback. joinSession then shows the participants, builds an
 * AgoraConfig with this presenter as event listener, and creates and initializes a BoardSession.
 * The board forwarding methods act only while a board exists, and engine callbacks are matched by
 * uid against the lesson's teacher and first student to pick the view call. joinSession and
 * release are synchronized on the presenter and share the released flag and the board field.
 */
package com.sydetro.app.presentation.common.livesession;

import android.content.Context;

import com.sydetro.app.error.AppError;
import com.sydetro.app.error.BoardInitError;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.callback.ChannelKeyListener;
import com.sydetro.app.callback.ChannelKeyRequest;
import com.sydetro.app.callback.SignalingKeyListener;
import com.sydetro.app.callback.SignalingKeyRequest;
import com.sydetro.app.model.board.BoardSession;
import com.sydetro.app.model.board.DataCallback;
import com.sydetro.app.model.board.preload.ImageLoader;
import com.sydetro.app.model.board.preload.ResultCallback;
import com.sydetro.app.model.page.BoardPoint;
import com.sydetro.app.model.session.Lesson;
import com.sydetro.app.model.session.LessonRepository;
import com.sydetro.app.util.agora.AgoraConfig;
import com.sydetro.app.util.agora.AgoraEventHandler;
import com.sydetro.app.util.bizapi.ds.ResChannelKey;
import com.sydetro.app.util.bizapi.ds.ResSignalingKey;
import com.sydetro.app.util.bizapi.ds.User;

import java.util.List;

public class LiveSessionPresenter implements SessionContract.SessionPresenter, AgoraEventHandler {
    private final String lessonId;

    private final ImageLoader imageLoader;
    private final ResultCallback resultCallback;
    private final DataCallback dataCallback;

    private final SessionContract.SessionView view;
    private final ErrorHandler errorHandler;
    /**
     * Receives every failure from the join chain, including a lesson in the wrong state, as well
     * as a non-zero board init code.
     */
    private final ErrorHandler sessionErrorHandler;

    /**
     * Null until joinSession runs and again after release; each forwarding method checks it, so
     * calls made in those windows are dropped.
     */
    private BoardSession board;
    /**
     * Set by joinSession; the engine callbacks read it to match uids.
     */
    private Lesson currentLesson;
    private final Context context;
    // Set once released so that a join finishing later is ignored
    private boolean released = false;

    public LiveSessionPresenter(Context app, String lessonId,
                                ImageLoader imageLoader,
                                ResultCallback resultCallback,
                                DataCallback dataCallback,
                                SessionContract.SessionView view,
                                ErrorHandler errorHandler,
                                ErrorHandler sessionErrorHandler) {
        this.lessonId = lessonId;
        this.context = app;
        this.imageLoader = imageLoader;
        this.dataCallback = dataCallback;
        this.resultCallback = resultCallback;
        this.view = view;
        // The view gets its presenter before the error handlers below are assigned, so a view that
        // called execute from inside accept would hand the joiner a null handler.
        this.view.accept(this);
        this.errorHandler = errorHandler;
        this.sessionErrorHandler = sessionErrorHandler;
    }

    @Override
    public void execute() {
        // Cleared so that a presenter released earlier can join again; the joiner is asynchronous,
        // so this returns before any fetch finishes.
        released = false;
        new SessionJoiner(lessonId, new SessionJoiner.JoinCallback() {
            @Override
            public void onJoined(Lesson lesson, ResSignalingKey signalingKey, ResChannelKey channelKey) {
                joinSession(lesson, signalingKey, channelKey);
            }
        }, sessionErrorHandler).start();
    }

    /**
     * Synchronized with release, so a join that completes after release sees released as true and
     * drops its result instead of creating a board nobody will release.
     */
    private synchronized void joinSession(Lesson lesson, ResSignalingKey signalingKey, ResChannelKey channelKey) {
        if (!released) {
            view.showParticipants(lesson.getTeacher(), lesson.getFirstStudent());
            this.currentLesson = lesson;

            // Both keys are given as an account and sign pair, the engine user id is the channel
            // key's account, and passing this as listener routes engine events to onUserJoined,
            // onUserOffline, onUserMuteAudio and onError.
            AgoraConfig config = new AgoraConfig()
                    .setAppId("YOUR_APP_ID")
                    .setContext(context)
                    .setUserId(channelKey.account())
                    .setChannel(lesson.getChannel())
                    .setChannelKey(channelKey.account(), channelKey.sign())
                    .setSignalingKey(signalingKey.account(), signalingKey.sign())
                    .setListener(this);

            board = new BoardSession(imageLoader, resultCallback, config, dataCallback);

            int code = board.init();
            // Any non-zero code from init goes to sessionErrorHandler together with that code.
            if (code != 0) {
                sessionErrorHandler.dispatch(new BoardInitError(code, "init scene failed"));
            }
        }
    }

    @Override
    public synchronized void release() {
        // Set before teardown so that a join still in flight is ignored when it lands.
        released = true;
        if (board != null) {
            board.release();
            board = null;
        }
    }

    @Override
    public void setMicEnabled(boolean enabled) {
        if (board != null) {
            // The flag is inverted: enabled true unmutes, false mutes.
            board.muteAudio(!enabled);
        }
    }

    @Override
    public void addTag(String tag, float seconds) {
        if (board != null) {
            board.addTag(tag, (int)(1000 * seconds));
        }
    }

    @Override
    public void addPage(String path, boolean before) {
        if (board != null) {
            board.addPage(path, before);
        }
    }

    @Override
    public void addPoint(String lineId, long color, float x, float y) {
        if (board != null) {
            // The float coordinates are wrapped in a BoardPoint before they reach the board.
            board.addPoint(lineId, color, new BoardPoint(x, y));
        }
    }

    @Override
    public void removeGraphics(List<BoardPoint> points) {
        if (board != null) {
            board.removeGraphics(points);
        }
    }

    @Override
    public void switchPage(String pageId) {
        if (board != null) {
            board.switchPage(pageId);
        }
    }

    @Override
    public void onUserJoined(int uid) {
        // The teacher's uid maps to the local-user calls and the first student's to the
        // remote-user calls; the two checks are independent, and a uid matching neither changes
        // nothing.
        User teacher = currentLesson.getTeacher();
        if (teacher != null && uid == teacher.getUid()) {
            view.onLocalUserJoined();
        }

        User student = currentLesson.getFirstStudent();
        if (student != null && uid == student.getUid()) {
            view.onRemoteUserJoined();
        }
    }

    @Override
    public void onUserOffline(int uid) {
        // Same uid matching as onUserJoined, but routed to the left calls.
        User teacher = currentLesson.getTeacher();
        if (teacher != null && uid == teacher.getUid()) {
            view.onLocalUserLeft();
        }

        User student = currentLesson.getFirstStudent();
        if (student != null && uid == student.getUid()) {
            view.onRemoteUserLeft();
        }
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        // The teacher's and the student's mute each go to their own view call.
        User teacher = currentLesson.getTeacher();
        if (teacher != null && uid == teacher.getUid()) {
            view.showTeacherMuted(muted);
        }

        User student = currentLesson.getFirstStudent();
        if (student != null && uid == student.getUid()) {
            view.showStudentMuted(muted);
        }
    }

    @Override
    public void onError(int code, String msg) {
        // Every engine or signaling error goes to the view with its code.
        view.showRemoteMessage(code, msg);
    }

    // Loads the lesson, then the signaling key, then the channel key
    private static class SessionJoiner {
        private final String lessonId;
        private final JoinCallback callback;
        private final ErrorHandler errorHandler;

        /**
         * Filled in as each step succeeds; fetchChannelKey reads lesson for its channel, so the
         * steps must run in this order.
         */
        private Lesson lesson;
        private ResSignalingKey signalingKey;
        private ResChannelKey channelKey;

        public SessionJoiner(String lessonId, JoinCallback callback, ErrorHandler errorHandler) {
            this.lessonId = lessonId;
            this.callback = callback;
            this.errorHandler = errorHandler;
        }

        public void start() {
            fetchLesson();
        }

        private void fetchLesson() {
            LessonRepository.getInstance().getLesson(lessonId, false, new LessonRepository.LessonCallback() {
                @Override
                public void onLoaded(Lesson loadedLesson) {
                    lesson = loadedLesson;

                    // Only a lesson in the Class state goes on; any other state dispatches
                    // AppError -1 and ends the chain, so onJoined is never called.
                    if (lesson.getState() != Lesson.LessonStatus.Class) {
                        errorHandler.dispatch(new AppError(-1, "lesson status is invalid"));
                    }
                    else {
                        fetchSignalingKey();
                    }
                }
            }, errorHandler);
        }

        private void fetchSignalingKey() {
            new SignalingKeyRequest(new SignalingKeyListener() {
                @Override
                public void onSignalingKey(ResSignalingKey resSignalingKey) {
                    signalingKey = resSignalingKey;
                    // The channel key is fetched only after the signaling key has arrived.
                    fetchChannelKey();
                }
            }, errorHandler).fetchSignalingKey();
        }

        private void fetchChannelKey() {
            new ChannelKeyRequest(lesson.getChannel(), new ChannelKeyListener() {
                @Override
                public void onChannelKey(ResChannelKey resChannelKey) {
                    channelKey = resChannelKey;
                    // Called once, and only when all three fetches succeeded; any failure goes to
                    // errorHandler and stops the chain.
                    callback.onJoined(lesson, signalingKey, channelKey);
                }
            }, errorHandler).fetchChannelKey();
        }

        public interface JoinCallback {
            void onJoined(Lesson lesson, ResSignalingKey signalingKey, ResChannelKey channelKey);
        }
    }
}
