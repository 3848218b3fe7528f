/*
 * Wraps the BizAPI singleton's call so that request classes only supply an API name, a request
 * object and a reply class. Each instance fixes its success handler and its adapted error handler
 * at construction and reuses both for every call. Each failure is logged, then wrapped as an
 * IoError, HttpError or ErrorResponse before it reaches the app-level handler.
 */
package com.sydetro.app.callback;

import com.a.a.d_2;
import com.a.a.e_2;
import com.google.gson.Gson;
import com.sydetro.app.error.ErrorResponse;
import com.sydetro.app.error.HttpError;
import com.sydetro.app.error.IoError;
import com.sydetro.app.util.bizapi.BizAPI;
import com.sydetro.app.util.bizapi.ErrorHandler;
import com.sydetro.app.util.bizapi.Handler;

import java.io.IOException;

/**
 * Turns the three BizAPI failure kinds into one com.sydetro.app.error.ErrorHandler callback. One
 * success handler serves every call made through this instance.
 */
class ApiCaller {
    private static final d_2 log = e_2.a(ApiCaller.class.getSimpleName()).a();

    private Handler handler;
    private ErrorHandler errorHandler;

    /**
     * Used for calls whose reply body is not needed. The reply is logged as JSON through Gson, and
     * then only onComplete fires, so the data never reaches the listener.
     */
    public ApiCaller(final CompletionListener listener, final com.sydetro.app.error.ErrorHandler errorHandler2) {
        this.handler = new Handler() {
            @Override
            public void data(Object res) {
                log.b("res = %s", new Gson().toJson(res));

                listener.onComplete();
            }
        };
        this.errorHandler = createErrorHandler(errorHandler2);
    }

    /**
     * Uses the caller's handler as is. The error handler is still adapted, so failures are
     * reported the same way under both constructors.
     */
    public ApiCaller(Handler handler, com.sydetro.app.error.ErrorHandler errorHandler2) {
        this.handler = handler;
        this.errorHandler = createErrorHandler(errorHandler2);
    }

    public void call(String apiName, Object req, Class resClass) {
        BizAPI.getInstance().call(apiName, req, resClass, handler, errorHandler);
    }

    /**
     * A null errorHandler2 is accepted here, but any later failure then throws a
     * NullPointerException at dispatch.
     */
    private ErrorHandler createErrorHandler(final com.sydetro.app.error.ErrorHandler errorHandler2) {
        return new ErrorHandler() {
            @Override
            public void io(IOException e) {
                log.a("io", e);

                errorHandler2.dispatch(new IoError(e));
            }

            @Override
            public void http(int httpCode, String content) {
                log.d("http resCode = %d, resContent = %s", httpCode, content);

                errorHandler2.dispatch(new HttpError(httpCode, content));
            }

            @Override
            public void biz(int errCode, String errMsg) {
                log.d("biz errCode = %d, errMsg = %s", errCode, errMsg);

                errorHandler2.dispatch(new ErrorResponse(errCode, errMsg));
            }
        };
    }
}
