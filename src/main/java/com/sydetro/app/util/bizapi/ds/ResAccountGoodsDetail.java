/*
 * History of one goods account, split into an income list and a usage list under the same goods
 * id; either list is null when its key is absent.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResAccountGoodsDetail {
    @Expose
    @SerializedName("goods")
    private int goods;

    @Expose
    @SerializedName("list")
    private ArrayList<ResAccountGoodsDetailIncome> list;

    @Expose
    @SerializedName("use")
    private ArrayList<ResAccountGoodsDetailUse> use;

    public int getGoods() {
        return goods;
    }

    public ArrayList<ResAccountGoodsDetailIncome> getList() {
        return list;
    }

    public ArrayList<ResAccountGoodsDetailUse> getUse() {
        return use;
    }
}
