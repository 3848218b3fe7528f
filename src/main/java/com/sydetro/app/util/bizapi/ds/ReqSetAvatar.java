/*
 * Request body setting the avatar to the string given to the constructor, sent under the key
 * avatar.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReqSetAvatar {
    @Expose
    @SerializedName("avatar")
    private String avatar;

    public ReqSetAvatar(String avatar) {
        this.avatar = avatar;
    }
}
