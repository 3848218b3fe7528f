package com.sydetro.app.presentation.common.order;

import com.sydetro.app.presentation.callback.ValueCallback;
import com.sydetro.app.presentation.callback.VoidCallback;
import com.sydetro.app.util.bizapi.ds.ResOrder;

import java.util.List;

public interface OrderContract {

    /**
     * The presenter is started through the execute method inherited from VoidCallback.
     */
    interface OrderPresenter extends VoidCallback {}

    /**
     * The view receives its presenter through accept().
     */
    interface OrderView extends ValueCallback<OrderPresenter> {

        void showOrders(List<ResOrder> orders);

    }
}
