/*
 * Wraps one income record as a detail row, giving its creation time for sorting and the record
 * itself for binding.
 */
package com.sydetro.app.presentation.common.account_goods_detail;

import com.sydetro.app.util.bizapi.ds.ResAccountGoodsDetailIncome;

class IncomeItem implements DetailItem {
    private final ResAccountGoodsDetailIncome income;

    public IncomeItem(ResAccountGoodsDetailIncome income) {
        this.income = income;
    }

    @Override
    public long getTime() {
        return income.getCreateTime();
    }

    public ResAccountGoodsDetailIncome getIncome() {
        return income;
    }
}
