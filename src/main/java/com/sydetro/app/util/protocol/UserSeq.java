package com.sydetro.app.util.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The last sequence number the board state has applied for one user.
 */
public class UserSeq {
    @Expose(serialize = true, deserialize = true)
    @SerializedName(value = "user")         private int user;
    @Expose(serialize = true, deserialize = true)
    @SerializedName(value = "seq")          private int seq;

    public int getUser() {return this.user;}
    public int getSeq() {return this.seq;}
}
