// Part of the stand-in server (see StandInServer): one business API method.
package com.sydetro.standin;

import com.google.gson.JsonObject;

public interface ApiMethod {
    /**
     * Answers a request. caller is the session's user (null for a method registered with openApi
     * when no valid session came along). The result becomes "data" (null for none).
     */
    Object call(Caller caller, JsonObject req) throws ApiException;
}
