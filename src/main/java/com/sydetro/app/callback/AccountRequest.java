/*
 * Fetches the current account with an empty request and passes the ResAccount reply straight to
 * the listener. Failures go to the given ErrorHandler.
 */
package com.sydetro.app.callback;

import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.util.bizapi.Handler;
import com.sydetro.app.util.bizapi.ds.ReqNull;
import com.sydetro.app.util.bizapi.ds.ResAccount;

public class AccountRequest {
    private ApiCaller api;

    public AccountRequest(final AccountListener listener, ErrorHandler errorHandler) {
        this.api = new ApiCaller(new Handler() {
            @Override
            public void data(Object res) {
                ResAccount resAccount = (ResAccount) res;
                listener.onAccount(resAccount);
            }
        }, errorHandler);
    }

    /**
     * Each call sends a fresh request, and the same listener hears every reply.
     */
    public void fetchAccount() {
        api.call("account_get_account", new ReqNull(), ResAccount.class);
    }
}
