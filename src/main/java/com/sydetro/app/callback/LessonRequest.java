/*
 * Looks up one lesson by the id given at construction and passes the ResLesson reply to the
 * listener. Failures go to the given ErrorHandler.
 */
package com.sydetro.app.callback;

import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.util.bizapi.Handler;
import com.sydetro.app.util.bizapi.ds.ReqID;
import com.sydetro.app.util.bizapi.ds.ResLesson;

public class LessonRequest {
    private String lessonId;
    private ApiCaller api;

    public LessonRequest(String lessonId, final LessonListener listener, ErrorHandler errorHandler) {
        this.lessonId = lessonId;

        api = new ApiCaller(new Handler() {
            @Override
            public void data(Object res) {
                ResLesson resLesson = (ResLesson) res;
                listener.onLesson(resLesson);
            }
        }, errorHandler);
    }

    public void fetchLesson() {
        // The id is wrapped in ReqID, so every call asks for the same lesson.
        api.call("lesson_get_lesson", new ReqID(lessonId), ResLesson.class);
    }
}
