/*
 * Account and sign pair decoded by Gson from JSON, read through accessors named after the fields,
 * without a get prefix.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResSignalingKey {
    @Expose
    @SerializedName("account")
    private String account;

    @Expose
    @SerializedName("sign")
    private String sign;

    public String account() {
        return account;
    }

    public String sign() {
        return sign;
    }
}
