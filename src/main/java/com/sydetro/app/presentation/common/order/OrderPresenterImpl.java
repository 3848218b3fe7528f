/*
 * Fetches orders for OrderActivity and passes them to the view. The constructor registers the
 * presenter with the view through accept, so the view can call execute right after construction.
 * execute issues one OrdersRequest in descending order, with the ErrorHandler passed along. It
 * forwards each list it receives and discards the total and page counts.
 */
package com.sydetro.app.presentation.common.order;

import com.sydetro.app.callback.OrdersListener;
import com.sydetro.app.callback.OrdersRequest;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.util.bizapi.Const;
import com.sydetro.app.util.bizapi.ds.ReqSearchOrders;
import com.sydetro.app.util.bizapi.ds.ResOrder;

import java.util.List;

public class OrderPresenterImpl implements OrderContract.OrderPresenter {

    private final OrderContract.OrderView view;
    private final ErrorHandler errorHandler;


    public OrderPresenterImpl(OrderContract.OrderView view, ErrorHandler errorHandler){
        this.view = view;
        this.view.accept(this);

        this.errorHandler = errorHandler;
    }

    @Override
    public void execute() {
        new OrdersRequest(new ReqSearchOrders(Const.Order.desc), new OrdersListener() {
            @Override
            public void onOrders(int total, int page, List<ResOrder> orders) {
                view.showOrders(orders);
            }
        }, errorHandler).fetchOrders();
    }
}
