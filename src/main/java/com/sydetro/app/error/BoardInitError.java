package com.sydetro.app.error;

/**
 * The whiteboard session failed to start: the engine's code.
 */
public class BoardInitError extends Response {
    public BoardInitError(int code, String message) {
        super(code, message);
    }
}
