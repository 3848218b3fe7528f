/*
 * Loads the account, then its cash details, and hands both to the view sorted newest first.
 * execute() starts a chain of two requests. The account callback stores the account and only then
 * requests the details. The details callback sorts the list and calls showResult(), which reads
 * the stored account's cash. Both requests receive the errorHandler the view passed in.
 */
package com.sydetro.app.presentation.common.account_cash;

import com.sydetro.app.callback.AccountCashDetailsListener;
import com.sydetro.app.callback.AccountCashDetailsRequest;
import com.sydetro.app.callback.AccountListener;
import com.sydetro.app.callback.AccountRequest;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.util.bizapi.ds.ResAccount;
import com.sydetro.app.util.bizapi.ds.ResAccountCashDetail;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AccountCashPresenterImpl implements AccountCashContract.AccountCashPresenter {

    // 视图展示
    private final AccountCashContract.AccountCashView view;

    // 数据请求
    private final ErrorHandler errorHandler;

    // 数据
    private ResAccount account; // 账户
    List<ResAccountCashDetail> details; // 资额明细

    /**
     * accept() runs before errorHandler is assigned, so the view must only store the presenter in accept()
     * and not start a request.
     */
    public AccountCashPresenterImpl(AccountCashContract.AccountCashView view, ErrorHandler errorHandler) {
        this.view = view;
        this.view.accept(this);
        this.errorHandler = errorHandler;
    }

    @Override
    public void execute() {
        loadAccount();
    }

    /**
     * 加载账户数据
     */
    private void loadAccount() {
        new AccountRequest(new AccountListener() {
            @Override
            public void onAccount(ResAccount account) {
                onAccountLoaded(account);
            }
        }, errorHandler).fetchAccount();
    }
    private void onAccountLoaded(ResAccount account) {
        // Stored before loadDetails so that showResult can read it when the second callback fires.
        this.account = account;
        loadDetails();
    }

    // 加载资额明细
    private void loadDetails() {
        new AccountCashDetailsRequest(new AccountCashDetailsListener() {
            @Override
            public void onCashDetails(List<ResAccountCashDetail> details) {
                onDetailsLoaded(details);
            }
        }, errorHandler).fetchCashDetails();
    }
    private void onDetailsLoaded(List<ResAccountCashDetail> details) {
        // 排序
        Collections.sort(details, new Comparator<ResAccountCashDetail>() {
            @Override
            public int compare(ResAccountCashDetail lhs, ResAccountCashDetail rhs) {
                // The arguments are swapped so larger create times come first: times 100, 300 and
                // 200 sort to 300, 200, 100. Long.compare avoids the overflow a subtraction could
                // cause. The sort changes the delivered list in place.
                return Long.compare(rhs.getCreateTime(), lhs.getCreateTime());
            }
        });

        this.details = details;
        showResult();
    }

    // 展示结果
    private void showResult() {
        this.view.showAccount(account.getCash(), details);
    }

}
