package com.sydetro.app.error;

/**
 * A server reply with a nonzero code: the server's code and message.
 */
public class ErrorResponse extends Response {
    public ErrorResponse(int code, String message) {
        super(code, message);
    }
}
