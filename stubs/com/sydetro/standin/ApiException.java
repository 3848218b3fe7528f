// Part of the stand-in server (see StandInServer): a business error, sent as {code, message}.
package com.sydetro.standin;

public class ApiException extends Exception {
    public final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }
}
