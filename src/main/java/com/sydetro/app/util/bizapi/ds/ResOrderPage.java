/*
 * One page of order results decoded by Gson: total and next are kept as sent, and orders holds the
 * ResOrder entries, or null when that key is missing.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResOrderPage {
    @Expose
    @SerializedName("total")
    private int total;

    @Expose
    @SerializedName("next")
    private int next;

    @Expose
    @SerializedName("orders")
    private ArrayList<ResOrder> orders;

    public int getTotal() {
        return total;
    }

    public int getNext() {
        return next;
    }

    public ArrayList<ResOrder> getOrders() {
        return orders;
    }
}
