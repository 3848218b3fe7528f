/*
 * Single-id request body; the Object field makes Gson write a JSON string or a number, per the
 * constructor used.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 单个id参数
 */

public class ReqID {
    @Expose
    @SerializedName("id")
    private Object id;

    public ReqID(String id) {
        this.id = id;
    }
    public ReqID(long id) {
        this.id = id;
    }
}
