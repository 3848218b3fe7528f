package com.sydetro.app.error;

/**
 * A COS upload that failed: the upload's code and message.
 */
public class UploadFailure extends Response {
    public UploadFailure(int code, String message) {
        super(code, message);
    }
}
