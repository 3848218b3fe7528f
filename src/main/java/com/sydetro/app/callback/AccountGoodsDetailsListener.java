/*
 * Receives the account's goods detail entries once the fetch succeeds.
 */
package com.sydetro.app.callback;

import com.sydetro.app.util.bizapi.ds.ResAccountGoodsDetail;

import java.util.List;

public interface AccountGoodsDetailsListener {
    void onGoodsDetails(List<ResAccountGoodsDetail> goodsDetails);
}
