/*
 * Fetches the account with one new request per execute() call and hands the whole account to the
 * view, which moves to the UI thread and filters the goods itself. The view gets its only
 * reference to this presenter from the accept() call in the constructor.
 */
package com.sydetro.app.presentation.common.account_goods;

import com.sydetro.app.callback.AccountListener;
import com.sydetro.app.callback.AccountRequest;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.util.bizapi.ds.ResAccount;

public class AccountGoodsPresenterImpl implements AccountGoodsContract.AccountGoodsPresenter {

    // 视图展示
    private final AccountGoodsContract.AccountGoodsView view;

    // 数据请求
    private final ErrorHandler errorHandler;

    /**
     * accept() runs before errorHandler is assigned, so it must not start a request.
     */
    public AccountGoodsPresenterImpl(AccountGoodsContract.AccountGoodsView view, ErrorHandler errorHandler) {
        this.view = view;
        this.view.accept(this);
        this.errorHandler = errorHandler;
    }

    @Override
    public void execute() {
        new AccountRequest(new AccountListener() {
            @Override
            public void onAccount(ResAccount account) {
                view.showAccount(account);
            }
        }, errorHandler).fetchAccount();
    }
}
