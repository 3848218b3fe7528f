package com.sydetro.app.error;

/**
 * A state the app cannot go on from, e.g. a lesson not in class.
 */
public class AppError extends Response {
    public AppError(int code, String message) {
        super(code, message);
    }
}
