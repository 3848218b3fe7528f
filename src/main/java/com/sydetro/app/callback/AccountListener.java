/*
 * Receives the account record returned by a successful account fetch.
 */
package com.sydetro.app.callback;

import com.sydetro.app.util.bizapi.ds.ResAccount;

public interface AccountListener {
    void onAccount(ResAccount resAccount);
}
