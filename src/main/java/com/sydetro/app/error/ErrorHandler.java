package com.sydetro.app.error;

/**
 * Receives every failure as one Response: API, I/O, HTTP and the app's own errors.
 */
public interface ErrorHandler {
    void dispatch(Response response);
}
