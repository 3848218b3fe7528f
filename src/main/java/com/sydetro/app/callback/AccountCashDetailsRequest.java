/*
 * Fetches the account's cash detail list with an empty request and passes the reply array to the
 * listener as a List. Failures reach the given ErrorHandler.
 */
package com.sydetro.app.callback;

import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.util.bizapi.Handler;
import com.sydetro.app.util.bizapi.ds.ReqNull;
import com.sydetro.app.util.bizapi.ds.ResAccountCashDetail;

import java.util.Arrays;

public class AccountCashDetailsRequest {
    private ApiCaller api;

    public AccountCashDetailsRequest(final AccountCashDetailsListener listener, ErrorHandler errorHandler) {
        this.api = new ApiCaller(new Handler() {
            @Override
            public void data(Object res) {
                ResAccountCashDetail[] details = (ResAccountCashDetail[]) res;

                // Arrays.asList gives a fixed-size view of the array, so listeners must not add or
                // remove entries.
                listener.onCashDetails(Arrays.asList(details));
            }
        }, errorHandler);
    }

    public void fetchCashDetails() {
        api.call("account_get_account_cash_detail_list", new ReqNull(), ResAccountCashDetail[].class);
    }
}
