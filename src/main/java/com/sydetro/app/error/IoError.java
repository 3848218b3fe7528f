package com.sydetro.app.error;

import java.io.IOException;

/**
 * A request that failed on I/O: code -1, the exception's text as message.
 */
public class IoError extends Response {
    public IoError(IOException e) {
        super(-1, e.toString());
    }
}
