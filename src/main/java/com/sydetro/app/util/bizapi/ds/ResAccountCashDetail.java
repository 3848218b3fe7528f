/*
 * One entry in a cash account's history, giving the source of the change, the entry's own amounts,
 * the account's figures under the account_ keys, and its creation time. All fields are primitives
 * read through plain getters, so a key missing from the JSON reads as 0 instead of null.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 钱包余额账户详情
 */

public class ResAccountCashDetail {
    @Expose
    @SerializedName("from_type")
    private int fromType; // 来源类型

    @Expose
    @SerializedName("from_obj")
    private String fromObj; // 来源

    @Expose
    @SerializedName("total")
    private float total; // 增加的额度

    @Expose
    @SerializedName("used")
    private float used; // 使用的额度

    @Expose
    @SerializedName("locking")
    private float locking; // 锁定的额度

    @Expose
    @SerializedName("account_total")
    private float accountTotal; // 总额度

    @Expose
    @SerializedName("account_used")
    private float accountUsed; // 使用额度

    @Expose
    @SerializedName("account_locking")
    private float accountLocking; // 锁定额度

    /**
     * Held as a long; its unit is whatever the server sends and is not converted here.
     */
    @Expose
    @SerializedName("create_time")
    private long createTime; // 创建时间

    public int getFromType() {
        return fromType;
    }

    public String getFromObj() {
        return fromObj;
    }

    public float getTotal() {
        return total;
    }

    public float getUsed() {
        return used;
    }

    public float getLocking() {
        return locking;
    }

    public float getAccountTotal() {
        return accountTotal;
    }

    public float getAccountUsed() {
        return accountUsed;
    }

    public float getAccountLocking() {
        return accountLocking;
    }

    public long getCreateTime() {
        return createTime;
    }
}
