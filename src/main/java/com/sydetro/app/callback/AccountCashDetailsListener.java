/*
 * Receives the account's cash detail entries after a successful fetch.
 */
package com.sydetro.app.callback;

import com.sydetro.app.util.bizapi.ds.ResAccountCashDetail;

import java.util.List;

public interface AccountCashDetailsListener {
    void onCashDetails(List<ResAccountCashDetail> cashDetails);
}
