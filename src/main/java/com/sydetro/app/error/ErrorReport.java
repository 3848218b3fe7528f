package com.sydetro.app.error;

/**
 * A replay that failed to load or decode.
 */
public class ErrorReport extends Response {
    public ErrorReport(int code, String message) {
        super(code, message);
    }
}
