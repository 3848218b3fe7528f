/*
 * Runs a lesson search with a query object fixed at construction. The ResLessonPage reply is split
 * into total, next and the lesson list for the listener.
 */
package com.sydetro.app.callback;

import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.util.bizapi.Handler;
import com.sydetro.app.util.bizapi.ds.ReqSearchLessons;
import com.sydetro.app.util.bizapi.ds.ResLessonPage;

public class LessonsRequest {
    private ReqSearchLessons query;
    private ApiCaller api;

    public LessonsRequest(ReqSearchLessons query, final LessonsListener listener, ErrorHandler errorHandler) {
        this.query = query;

        api = new ApiCaller(new Handler() {
            @Override
            public void data(Object res) {
                ResLessonPage page = (ResLessonPage) res;
                listener.onLessons(page.getTotal(), page.getNext(), page.getLessons());
            }
        }, errorHandler);
    }

    public void fetchLessons() {
        // The query object is held by reference, so changes made to it before this call are
        // included in the request.
        api.call("lesson_get_lessons", query, ResLessonPage.class);
    }
}
