/*
 * Holds one order decoded by Gson from JSON. Gson fills each private field from the key named in
 * its @SerializedName, and plain getters read the fields back. The goods key yields a list of
 * ResOrderGoods line items, and ResOrderPage carries lists of these orders.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResOrder {
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("status")
    private int status;

    @Expose
    @SerializedName("user")
    private int user;

    @Expose
    @SerializedName("from_type")
    private int fromType;

    @Expose
    @SerializedName("from_obj")
    private String fromObj;

    @Expose
    @SerializedName("pay_type")
    private int payType;

    @Expose
    @SerializedName("pay_obj")
    private String payObj;

    /**
     * Stays null when the goods key is absent from the JSON, so callers iterating getGoods must
     * check for null first.
     */
    @Expose
    @SerializedName("goods")
    private ArrayList<ResOrderGoods> goods;

    @Expose
    @SerializedName("creator")
    private int creator;

    @Expose
    @SerializedName("create_time")
    private long createTime;

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getUser() {
        return user;
    }

    public int getFromType() {
        return fromType;
    }

    public String getFromObj() {
        return fromObj;
    }

    public int getPayType() {
        return payType;
    }

    public String getPayObj() {
        return payObj;
    }

    public ArrayList<ResOrderGoods> getGoods() {
        return goods;
    }

    public int getCreator() {
        return creator;
    }

    public long getCreateTime() {
        return createTime;
    }
}
