package com.sydetro.app.error;

/**
 * A reply with an HTTP status other than 200: the status and the reply body.
 */
public class HttpError extends Response {
    public HttpError(int httpCode, String body) {
        super(httpCode, body);
    }
}
