package com.sydetro.app.error;

/**
 * A lesson without a usable courseware.
 */
public class ErrorInfo2 extends Response {
    public ErrorInfo2(int code, String message) {
        super(code, message);
    }
}
