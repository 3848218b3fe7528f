/*
 * Logs in as the student and opens the order list, which must show the server's orders newest
 * first, row by row. It then asks the server directly for one order and checks that the first
 * row's time is that order's create_time, formatted the same way.
 */
package com.sydetro.app.presentation.common.order;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sydetro.app.AppTestCase;
import com.sydetro.app.R;
import com.sydetro.app.Rows;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@Config(qualifiers = Rows.TALL)
public class OrderActivityTest extends AppTestCase {
    @Test
    public void showsTheCallersOrdersNewestFirst() {
        String sid = loginAs(STUDENT).get("sid").getAsString();
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_orders);
        // Rows fill in asynchronously after the server replies, so the test waits for any text
        // before comparing the full list.
        waitUntil("orders", () -> !Rows.texts(list).isEmpty());
        // Order ids run 7005 down to 7001, which is the newest-first order the screen must keep;
        // unpaid and cancelled rows have an empty payment column.
        assertEquals(Arrays.asList(
                "7005|待支付|初中非毕业班|x0.50|¥49.50|",
                "7004|已支付|初中非毕业班（试听）|x1.00|¥0.00|银联支付",
                "7003|已取消|初中非毕业班|x10.00|¥1200.00|",
                "7002|已支付|初中非毕业班|x20.00|¥2400.00|微信支付",
                "7001|已支付|小学毕业班|x0.75|¥90.00|支付宝支付"),
                Rows.texts(list, R.id.tv_id, R.id.tv_status, R.id.tv_type, R.id.tv_hours, R.id.tv_money, R.id.tv_paytype));
        // The query with order 1 and limit 1 is taken as returning the newest order, which should
        // be the first row.
        JsonObject newest = call(sid, "order_get_orders", "{\"order\":1,\"limit\":1}").getAsJsonObject("data")
                .getAsJsonArray("orders").get(0).getAsJsonObject();
        // create_time is in seconds, so it is multiplied by 1000 before formatting; the pattern
        // must match the row's own date format exactly.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(newest.get("create_time").getAsLong() * 1000)),
                Rows.texts(list, R.id.tv_time).get(0));
    }
}
