/*
 * Links the goods detail screen and its presenter: the presenter is started through execute, the
 * view receives it through accept and displays rows.
 */
package com.sydetro.app.presentation.common.account_goods_detail;

import com.sydetro.app.presentation.callback.ValueCallback;
import com.sydetro.app.presentation.callback.VoidCallback;

import java.util.List;

public interface AccountGoodsDetailContract {
    public interface Presenter extends VoidCallback {}

    public interface View extends ValueCallback<Presenter> {
        void showDetails(List<DetailItem> items);
    }
}
