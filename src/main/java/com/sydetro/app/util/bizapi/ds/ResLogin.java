/*
 * Login reply holding a session id and the user.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 登录结果
 */

public class ResLogin {
    @Expose
    @SerializedName("sid")
    private String sid;
    @Expose
    @SerializedName("user")
    private ResUser user;

    public String getSid() {
        return sid;
    }

    /**
     * Unwraps the parsed ResUser through get(); a reply without user throws NullPointerException
     * here.
     */
    public User getUser() {
        return user.get();
    }
}
