/*
 * Receives one page of orders together with the total and next values.
 */
package com.sydetro.app.callback;

import com.sydetro.app.util.bizapi.ds.ResOrder;

import java.util.List;

public interface OrdersListener {
    void onOrders(int total, int next, List<ResOrder> results);
}
