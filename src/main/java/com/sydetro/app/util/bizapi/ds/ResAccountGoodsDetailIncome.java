/*
 * One income record of a goods account: its source, the count bought at a float price, how much of
 * it is used or locked, and when it was created. Counts are ints and the price a float; no total
 * cost field is stored, so a cost figure has to be computed from total and price.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResAccountGoodsDetailIncome {
    @Expose
    @SerializedName("from_type")
    private int fromType; // 来源类型

    @Expose
    @SerializedName("from_obj")
    private String fromObj; // 来源

    @Expose
    @SerializedName("total")
    private int total; // 购买数量

    @Expose
    @SerializedName("price")
    private float price;
    @Expose
    @SerializedName("used")
    private int used; // 已使用

    @Expose
    @SerializedName("locking")
    private int locking; // 锁定额度

    @Expose
    @SerializedName("create_time")
    private long createTime; // 创建时间

    public int getFromType() {
        return fromType;
    }

    public String getFromObj() {
        return fromObj;
    }

    public int getTotal() {
        return total;
    }

    public float getPrice() {
        return price;
    }

    public int getUsed() {
        return used;
    }

    public int getLocking() {
        return locking;
    }

    public long getCreateTime() {
        return createTime;
    }
}
