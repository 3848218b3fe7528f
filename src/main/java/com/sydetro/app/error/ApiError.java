package com.sydetro.app.error;

/**
 * A download that failed.
 */
public class ApiError extends Response {
    public ApiError(int code, String message) {
        super(code, message);
    }
}
