/*
 * Order search body where only the constructor's order is set; the time, status and paging fields
 * have no setters and stay null, so a default Gson omits them.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 订单搜索参数
 */

public class ReqSearchOrders {
    @Expose
    @SerializedName("end_time")
    private Object endTime;
    @Expose
    @SerializedName("begin_time")
    private Object beginTime;
    @Expose
    @SerializedName("status")
    private ArrayList<Long> status;
    @Expose
    @SerializedName("order")
    private Object order; // 排序算法ID
    @Expose
    @SerializedName("offset")
    private Object offset;
    @Expose
    @SerializedName("limit")
    private Object limit;

    public ReqSearchOrders(int order) {
        this.order = order;
    }
}
