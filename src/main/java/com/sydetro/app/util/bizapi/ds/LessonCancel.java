/*
 * Receives the cancel details nested in a lesson's JSON under the "cancel" key; the three fields
 * are private and have no accessors.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 课程取消信息（当课程被取消时才有意义）
 */

public class LessonCancel {
    @Expose
    @SerializedName("operator")
    private int operator; // 取消者
    @Expose
    @SerializedName("reason")
    private int reason; // 取消原因
    @Expose
    @SerializedName("desc")
    private String desc; // 取消描述

    // 只做解析不取值
}
