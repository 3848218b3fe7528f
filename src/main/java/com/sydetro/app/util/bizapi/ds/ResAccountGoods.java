/*
 * Per-goods wallet account: the goods id plus whole-number total, used and locked counts, all
 * ints, unlike the float amounts of the cash account.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 钱包物品账户
 */

public class ResAccountGoods {
    /**
     * Only the numeric goods id is stored, not a Goods object.
     */
    @Expose
    @SerializedName("goods")
    private int goods; // 物品ID

    @Expose
    @SerializedName("total")
    private int total; // 总额度

    @Expose
    @SerializedName("used")
    private int used; // 已使用

    @Expose
    @SerializedName("locking")
    private int locking; // 锁定额度

    public int getGoods() {
        return goods;
    }

    public int getTotal() {
        return total;
    }

    public int getUsed() {
        return used;
    }

    public int getLocking() {
        return locking;
    }
}
