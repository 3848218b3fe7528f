package com.sydetro.app.util.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A tag a user set during the lesson; createTime is absolute ms, on the clock of the audio begin
 * times.
 */
public class UserTag {
    @Expose(serialize = true, deserialize = true)
    @SerializedName(value = "user")         private int user;
    @Expose(serialize = true, deserialize = true)
    @SerializedName(value = "text")         private String text;
    @Expose(serialize = true, deserialize = true)
    @SerializedName(value = "create_time")  private long createTime;

    public int user() {return this.user;}
    public String text() {return this.text;}
    public long createTime() {return this.createTime;}
}
