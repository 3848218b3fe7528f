/*
 * Wallet reply for one user, combining a cash account with a list of per-goods accounts; uid is
 * parsed but has no getter.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 钱包账户
 */

public class ResAccount {
    @Expose
    @SerializedName("uid")
    private int uid;

    @Expose
    @SerializedName("goods_list")
    private ArrayList<ResAccountGoods> goodsList; // 课程账户

    @Expose
    @SerializedName("cash")
    private ResAccountCash cash; // 余额账户

    public ResAccountCash getCash() {
        return cash;
    }

    /**
     * Null when the reply has no goods_list key.
     */
    public ArrayList<ResAccountGoods> getGoodsList() {
        return goodsList;
    }
}
