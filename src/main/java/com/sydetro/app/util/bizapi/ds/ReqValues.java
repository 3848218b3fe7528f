/*
 * Request body holding a list of strings; it keeps the caller's list itself, so edits made before
 * serialization are sent.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReqValues {
    @Expose
    @SerializedName("values")
    private List<String> values;

    public ReqValues(List<String> values) {
        this.values = values;
    }
}
