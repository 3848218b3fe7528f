/*
 * Login request body pairing a mobile number with its verification code, both set once in the
 * constructor and written under their JSON keys.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 *  登录参数
 */

public class ReqLogin {
    @Expose
    @SerializedName("mobile")
    private String mobile;

    @Expose
    @SerializedName("verify_code")
    private String verifyCode;

    public ReqLogin(String mobile, String verifyCode) {
        this.mobile = mobile;
        this.verifyCode = verifyCode;
    }
}
