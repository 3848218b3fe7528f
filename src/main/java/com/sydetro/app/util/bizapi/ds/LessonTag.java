/*
 * Read-only view of one tag in a lesson's "tags" array, filled by Gson and exposed through getters
 * with no setters; a missing key reads as null or 0.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 课程标签
 */

public class LessonTag {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("user")
    private int user;
    @Expose
    @SerializedName("text")
    private String text;
    @Expose
    @SerializedName("create_time")
    private long createTime;

    public String getId() {
        return id;
    }

    public int getUser() {
        return user;
    }

    public String getText() {
        return text;
    }

    public long getCreateTime() {
        return createTime;
    }
}
