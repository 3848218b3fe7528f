package com.sydetro.app.error;

/**
 * A lesson without a replay record.
 */
public class ErrorNotice extends Response {
    public ErrorNotice(int code, String message) {
        super(code, message);
    }
}
