package com.sydetro.app.error;

/**
 * A local failure reported through a presenter (replay loading, page upload).
 */
public class ErrorInfo extends Response {
    public ErrorInfo(int code, String message) {
        super(code, message);
    }
}
