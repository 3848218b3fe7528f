/*
 * Channel account number and signature parsed from a reply; the accessors drop the get prefix, so
 * call account() and sign().
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 频道账号及签名
 */

public class ResChannelKey {
    @Expose
    @SerializedName("account")
    private int account;
    @Expose
    @SerializedName("sign")
    private String sign;

    public int account() {
        return account;
    }

    public String sign() {
        return sign;
    }
}
