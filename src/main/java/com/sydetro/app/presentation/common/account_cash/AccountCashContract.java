/*
 * Pairs the account-cash screen with its presenter: the view gets the presenter through accept(),
 * and later gets the cash summary together with the detail list through showAccount().
 */
package com.sydetro.app.presentation.common.account_cash;

import com.sydetro.app.presentation.callback.ValueCallback;
import com.sydetro.app.presentation.callback.VoidCallback;
import com.sydetro.app.util.bizapi.ds.ResAccountCash;
import com.sydetro.app.util.bizapi.ds.ResAccountCashDetail;

import java.util.List;

public interface AccountCashContract {

    /**
     * execute() comes from VoidCallback and starts the loading.
     */
    interface AccountCashPresenter extends VoidCallback {
    }

    interface AccountCashView extends ValueCallback<AccountCashPresenter> {
        void showAccount(ResAccountCash cash, List<ResAccountCashDetail> details);
    }
}
