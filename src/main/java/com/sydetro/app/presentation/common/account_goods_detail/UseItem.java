/*
 * Wraps one usage record as a detail row, giving its creation time for sorting and the record for
 * binding.
 */
package com.sydetro.app.presentation.common.account_goods_detail;

import com.sydetro.app.util.bizapi.ds.ResAccountGoodsDetailUse;

class UseItem implements DetailItem {
    private final ResAccountGoodsDetailUse use;

    public UseItem(ResAccountGoodsDetailUse use) {
        this.use = use;
    }

    @Override
    public long getTime() {
        return use.getCreateTime();
    }

    public ResAccountGoodsDetailUse getUse() {
        return use;
    }
}
