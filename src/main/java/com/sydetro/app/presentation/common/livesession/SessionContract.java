/*
 * Pairs a live-session view with its presenter: the view receives the presenter through accept and
 * is told about participants, joins, leaves, mutes and errors, while the presenter takes mic, tag,
 * page, point and release calls.
 */
package com.sydetro.app.presentation.common.livesession;

import com.sydetro.app.model.page.BoardPoint;
import com.sydetro.app.presentation.callback.ValueCallback;
import com.sydetro.app.presentation.callback.VoidCallback;
import com.sydetro.app.util.bizapi.ds.User;

import java.util.List;

public interface SessionContract {
    /**
     * Presenters hand themselves to the view through accept from ValueCallback.
     */
    interface SessionView extends ValueCallback<SessionPresenter> {
        void showTeacherMuted(boolean muted);

        void showParticipants(User teacher, User student);

        void showRemoteMessage(int code, String msg);

        void onLocalUserJoined();

        void onRemoteUserJoined();

        void onLocalUserLeft();

        void onRemoteUserLeft();

        void showStudentMuted(boolean muted);
    }

    /**
     * execute, inherited from VoidCallback, is what starts joining the session.
     */
    interface SessionPresenter extends VoidCallback {
        void setMicEnabled(boolean enabled);
        /**
         * LiveSessionPresenter multiplies seconds by 1000 and truncates, so 0.5 becomes 500 and
         * 0.0004 becomes 0.
         */
        void addTag(String tag, float seconds);
        void addPage(String path, boolean before);
        void addPoint(String lineId, long color, float x, float y);
        void removeGraphics(List<BoardPoint> points);
        void switchPage(String pageId);
        void release();
    }
}
