/*
 * Request body carrying one mobile number, set in the constructor and serialized under the key
 * mobile.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 联系方式
 */

public class ReqMobile {
    @Expose
    @SerializedName("mobile")
    private String mobile;

    public ReqMobile(String mobile) {
        this.mobile = mobile;
    }
}
