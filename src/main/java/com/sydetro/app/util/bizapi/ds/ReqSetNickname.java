/*
 * Request body setting the nickname from the constructor argument; a null nickname is left out by
 * a default Gson.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReqSetNickname {
    @Expose
    @SerializedName("nickname")
    private String nickname;

    public ReqSetNickname(String nickname) {
        this.nickname = nickname;
    }
}
