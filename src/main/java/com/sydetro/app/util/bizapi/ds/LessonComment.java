/*
 * Receives one entry of a lesson's "comments" array; the fields are private with no accessors, and
 * create_time is a long so values beyond the int range still fit.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 课程评论
 */

public class LessonComment {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("src")
    private int src;
    @Expose
    @SerializedName("dst")
    private int dst;
    @Expose
    @SerializedName("version")
    private int version;
    @Expose
    @SerializedName("create_time")
    private long createTime;
    @Expose
    @SerializedName("content")
    private String content; // 暂未使用

    // 只做解析不取值
}
