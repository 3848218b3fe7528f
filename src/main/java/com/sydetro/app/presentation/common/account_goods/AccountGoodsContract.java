/*
 * Pairs the goods screen with its presenter: the view receives the presenter through accept() and
 * the loaded account through showAccount().
 */
package com.sydetro.app.presentation.common.account_goods;

import com.sydetro.app.presentation.callback.ValueCallback;
import com.sydetro.app.presentation.callback.VoidCallback;
import com.sydetro.app.util.bizapi.ds.ResAccount;

public interface AccountGoodsContract {

    /**
     * execute() comes from VoidCallback.
     */
    interface AccountGoodsPresenter extends VoidCallback {
    }

    interface AccountGoodsView extends ValueCallback<AccountGoodsPresenter> {
        void showAccount(ResAccount account);
    }
}
