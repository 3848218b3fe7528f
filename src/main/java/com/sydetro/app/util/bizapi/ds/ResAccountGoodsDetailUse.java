/*
 * One usage record of a goods account: the source of the use, the used and locked counts of this
 * record, the account's total, total_used and total_locking figures, and a creation time. All are
 * primitives read through getters with no setters, so absent keys read as 0.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResAccountGoodsDetailUse {
    @Expose
    @SerializedName("from_type")
    private int fromType; // 来源类型

    @Expose
    @SerializedName("from_obj")
    private String fromObj; // 来源

    @Expose
    @SerializedName("used")
    private int used; // 已使用

    @Expose
    @SerializedName("locking")
    private int locking; // 锁定额度

    @Expose
    @SerializedName("total")
    private int total; // 总额度

    /**
     * The total_ fields are separate keys from used and locking, so the record's own counts and
     * the overall counts arrive side by side.
     */
    @Expose
    @SerializedName("total_used")
    private int totalUsed; // 总使用额度

    @Expose
    @SerializedName("total_locking")
    private int totalLocking; // 总锁定额度

    @Expose
    @SerializedName("create_time")
    private long createTime; // 创建时间

    public int getFromType() {
        return fromType;
    }

    public String getFromObj() {
        return fromObj;
    }

    public int getUsed() {
        return used;
    }

    public int getLocking() {
        return locking;
    }

    public int getTotal() {
        return total;
    }

    public int getTotalUsed() {
        return totalUsed;
    }

    public int getTotalLocking() {
        return totalLocking;
    }

    public long getCreateTime() {
        return createTime;
    }
}
