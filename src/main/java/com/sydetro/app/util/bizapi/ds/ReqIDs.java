/*
 * Request body holding a list of ids.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

/**
 * 批量ids参数
 */

public class ReqIDs {
    @Expose
    @SerializedName("ids")
    private List<Object> ids = new LinkedList<>();

    public ReqIDs(List<Object> ids) {
        // Copies the elements, so later edits to the caller's list are not sent; a null list
        // throws NullPointerException.
        this.ids.addAll(ids);
    }
}
