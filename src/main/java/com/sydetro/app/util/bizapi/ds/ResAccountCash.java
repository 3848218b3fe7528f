/*
 * Cash balance figures parsed as floats, so amounts carry float rounding; each getter returns the
 * parsed value unchanged, and a missing key reads as 0.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 钱包余额账户
 */

public class ResAccountCash {
    @Expose
    @SerializedName("total")
    private float total; // 总额度

    @Expose
    @SerializedName("used")
    private float used; // 已使用

    @Expose
    @SerializedName("locking")
    private float locking; // 锁定额度

    public float getTotal() {
        return total;
    }

    public float getUsed() {
        return used;
    }

    public float getLocking() {
        return locking;
    }
}
