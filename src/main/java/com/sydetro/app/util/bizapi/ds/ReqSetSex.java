/*
 * Request body setting sex as an int code chosen by the caller.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReqSetSex {
    @Expose
    @SerializedName("sex")
    private int sex;

    public ReqSetSex(int sex) {
        this.sex = sex;
    }
}
