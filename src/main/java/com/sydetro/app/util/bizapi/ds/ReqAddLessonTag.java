/*
 * Request body that attaches a text tag to a lesson; the constructor sets both fields and there
 * are no setters.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 添加课程标签
 */

public class ReqAddLessonTag {
    @Expose
    @SerializedName("id") // 课程ID
    private String id;
    @Expose
    @SerializedName("text")
    private String text;

    public ReqAddLessonTag(String id, String text) {
        this.id = id;
        this.text = text;
    }
}
