/*
 * Searches orders with a query fixed at construction. The ResOrderPage reply is split into total,
 * next and the order list for the listener.
 */
package com.sydetro.app.callback;

import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.util.bizapi.Handler;
import com.sydetro.app.util.bizapi.ds.ReqSearchOrders;
import com.sydetro.app.util.bizapi.ds.ResOrderPage;

public class OrdersRequest {
    private ReqSearchOrders query;
    private ApiCaller api;

    public OrdersRequest(ReqSearchOrders query, final OrdersListener listener, ErrorHandler errorHandler) {
        this.query = query;

        api = new ApiCaller(new Handler() {
            @Override
            public void data(Object res) {
                ResOrderPage page = (ResOrderPage) res;
                listener.onOrders(page.getTotal(), page.getNext(), page.getOrders());
            }
        }, errorHandler);
    }

    public void fetchOrders() {
        // The query is held by reference, so changes made to it before a call are sent with that
        // call.
        api.call("order_get_orders", query, ResOrderPage.class);
    }
}
