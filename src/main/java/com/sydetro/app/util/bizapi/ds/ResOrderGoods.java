/*
 * One line item inside a ResOrder goods list, decoded by Gson from the goods, total and price
 * keys; a missing key leaves its field at zero.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResOrderGoods {
    @Expose
    @SerializedName("goods")
    private int goods;

    @Expose
    @SerializedName("total")
    private int total;

    @Expose
    @SerializedName("price")
    private float price;

    public int getGoods() {
        return goods;
    }

    public int getTotal() {
        return total;
    }

    public float getPrice() {
        return price;
    }
}
