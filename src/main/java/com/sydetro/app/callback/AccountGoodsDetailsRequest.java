/*
 * Fetches the account's goods detail list with an empty request and delivers the reply array to
 * the listener as a List. Errors go to the given ErrorHandler.
 */
package com.sydetro.app.callback;

import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.util.bizapi.Handler;
import com.sydetro.app.util.bizapi.ds.ReqNull;
import com.sydetro.app.util.bizapi.ds.ResAccountGoodsDetail;

import java.util.Arrays;

public class AccountGoodsDetailsRequest {
    private ApiCaller api;

    public AccountGoodsDetailsRequest(final AccountGoodsDetailsListener listener, ErrorHandler errorHandler) {
        this.api = new ApiCaller(new Handler() {
            @Override
            public void data(Object res) {
                ResAccountGoodsDetail[] details = (ResAccountGoodsDetail[]) res;

                // The list is a fixed-size view over the reply array, so adding or removing
                // entries throws.
                listener.onGoodsDetails(Arrays.asList(details));
            }
        }, errorHandler);
    }

    public void fetchGoodsDetails() {
        api.call("account_get_account_goods_detail_list", new ReqNull(), ResAccountGoodsDetail[].class);
    }
}
