package com.sydetro.app.error;

/**
 * A lesson without a usable courseware.
 */
public class NoPptError extends Response {
    public NoPptError(int code, String message) {
        super(code, message);
    }
}
