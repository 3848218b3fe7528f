/*
 * Request body wrapping one string under the key value.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReqValue {
    @Expose
    @SerializedName("value")
    private String value;

    public ReqValue(String value) {
        this.value = value;
    }
}
