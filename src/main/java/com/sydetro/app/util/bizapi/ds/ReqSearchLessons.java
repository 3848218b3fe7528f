/*
 * Builds the filter body for a lesson search: constructors set the ordering and an optional time
 * window, setters fill paging and mobile, and the add methods append to lazily created filter
 * lists. Boxed and Object fields stay null until set, so with Gson's default settings unset
 * filters are left out of the JSON rather than sent as zero or empty.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程搜索参数
 */

public class ReqSearchLessons {

    @Expose // 筛选
    @SerializedName("subject")
    private ArrayList<Long> subject; // 学科

    @Expose
    @SerializedName("flag")
    private ArrayList<Long> flag; // 标志位

    @Expose
    @SerializedName("status")
    private ArrayList<Long> status; // 状态

    @Expose
    @SerializedName("order")
    private Integer order; // 排序算法ID

    @Expose
    @SerializedName("begin_time")
    private Long beginTime;

    @Expose
    @SerializedName("end_time")
    private Long endTime;
    @Expose
    @SerializedName("offset")
    private Object offset;

    @Expose
    @SerializedName("limit")
    private Object limit;

    @Expose
    @SerializedName("mobile")
    private String mobile;

    public ReqSearchLessons(int order, long beginTime, long endTime) {
        this.order = order;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    public ReqSearchLessons(int order) {
        this.order = order;
    }

    /**
     * Leaves every field null, so a default Gson writes an empty object.
     */
    public ReqSearchLessons() { }

    public void setOrder(int order) {
        this.order = order;
    }
    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void addFlag(long flag) {
        // Wraps the single value in a one-element list and delegates, so both overloads share the
        // lazy creation below.
        List<Long> f = new ArrayList<>();
        f.add(flag);
        addFlag(f);
    }
    public void addFlag(List<Long> flag) {
        // Creates the list on first use; values are appended in call order and duplicates are
        // kept, e.g. addFlag(2) twice sends [2,2].
        if (this.flag == null) this.flag = new ArrayList<>();
        this.flag.addAll(flag);
    }

    public void addStatus(long status) {
        List<Long> s = new ArrayList<>();
        s.add(status);
        addStatus(s);
    }
    public void addStatus(List<Long> status) {
        if (this.status == null) this.status = new ArrayList<>();
        this.status.addAll(status);
    }

    public void addSubject(long subject) {
        List<Long> s = new ArrayList<>();
        s.add(subject);
        addSubject(s);
    }
    public void addSubject(List<Long> subject) {
        if (this.subject == null) this.subject = new ArrayList<>();
        this.subject.addAll(subject);
    }

    /**
     * Stored as a boxed Integer in an Object field, so the JSON gets a number.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
