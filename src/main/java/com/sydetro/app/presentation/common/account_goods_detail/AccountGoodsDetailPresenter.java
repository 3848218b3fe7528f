/*
 * Fetches every goods detail of the account, keeps entries whose goods value equals the type given
 * at construction, merges their income and use records into one list sorted newest first, and
 * hands it to the view. The constructor registers itself with the view through accept, so the view
 * holds this presenter before the constructor returns. Each matching entry produces its own
 * showDetails call and each call replaces the previous list, so with several matches the last one
 * processed stays on screen; with no match showDetails is never called and the list stays empty.
 */
package com.sydetro.app.presentation.common.account_goods_detail;

import com.sydetro.app.callback.AccountGoodsDetailsListener;
import com.sydetro.app.callback.AccountGoodsDetailsRequest;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.util.bizapi.ds.ResAccountGoodsDetail;
import com.sydetro.app.util.bizapi.ds.ResAccountGoodsDetailIncome;
import com.sydetro.app.util.bizapi.ds.ResAccountGoodsDetailUse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AccountGoodsDetailPresenter implements AccountGoodsDetailContract.Presenter {
    private final int goodsType;
    private final AccountGoodsDetailContract.View view;
    private final ErrorHandler errorHandler;

    public AccountGoodsDetailPresenter(int goodsType, AccountGoodsDetailContract.View view,
                                       ErrorHandler errorHandler) {
        this.goodsType = goodsType;
        this.view = view;
        // Runs before errorHandler is assigned, so the view's accept must only store the reference
        // and not start work.
        this.view.accept(this);

        this.errorHandler = errorHandler;
    }

    @Override
    public void execute() {
        // The listener runs whenever the request delivers; the view takes care of moving to the UI
        // thread.
        new AccountGoodsDetailsRequest(new AccountGoodsDetailsListener() {
            @Override
            public void onGoodsDetails(List<ResAccountGoodsDetail> details) {
                filterByGoods(details);
            }
        }, errorHandler).fetchGoodsDetails();
    }

    // 过滤当前的商品
    private void filterByGoods(List<ResAccountGoodsDetail> details) {
        for (ResAccountGoodsDetail item : details) {
            // Entries of other goods types are dropped without a call to the view.
            if (item.getGoods() == goodsType) {
                buildItems(item);
            }
        }
    }

    // 构造展示用的 item 对象
    private void buildItems(final ResAccountGoodsDetail detail) {
        ArrayList<DetailItem> items = new ArrayList<>();
        for (ResAccountGoodsDetailIncome item : detail.getList()) {
            items.add(new IncomeItem(item));
        }

        // Use records follow income records, so before sorting all incomes come first.
        for (ResAccountGoodsDetailUse item : detail.getUse()) {
            items.add(new UseItem(item));
        }

        // Collections.sort is stable, so records with equal times keep income before use.
        Collections.sort(items, new Comparator<DetailItem>() {
            @Override
            public int compare(DetailItem f, DetailItem s) {
                return compareByTime(f, s);
            }

            public int compareByTime(DetailItem f, DetailItem s) {
                // 时间倒序
                return Long.compare(s.getTime(), f.getTime());
            }
        });

        // The list is newly built here on each call, so the view may keep or copy it.
        view.showDetails(items);
    }
}
