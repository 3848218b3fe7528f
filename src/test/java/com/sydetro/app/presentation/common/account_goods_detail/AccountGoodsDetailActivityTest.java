/*
 * Opens the goods-detail screen for a logged-in student and checks the rows its RecyclerView shows
 * against data the server returns. open builds the activity with the goods id as an intent extra,
 * sets the activity and list fields the assertions read, and blocks until the expected number of
 * rows all carry event text. lessonEvent rebuilds the event text a lesson row should show from
 * that lesson's begin_time, fetched with the current user's sid, so it is only usable after open
 * has logged in.
 */
package com.sydetro.app.presentation.common.account_goods_detail;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sydetro.app.AppTestCase;
import com.sydetro.app.R;
import com.sydetro.app.Rows;
import com.sydetro.app.model.statemanager.StateManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

@Config(qualifiers = Rows.TALL)
public class AccountGoodsDetailActivityTest extends AppTestCase {
    private AccountGoodsDetailActivity activity;
    private RecyclerView list;

    // rows "change|event" once every lesson event has loaded
    private List<String> open(int goods, int rows) {
        loginAs(STUDENT);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountGoodsDetailActivity.class).putExtra("goods", goods);
        activity = Robolectric.buildActivity(AccountGoodsDetailActivity.class, intent).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.rv_details);
        // Both parts of the check are needed: rows can appear before their lesson details arrive,
        // so a row count alone could pass while some event text is still empty.
        waitUntil("detail rows", () -> Rows.texts(list, R.id.tv_event).size() == rows && !Rows.texts(list, R.id.tv_event).contains(""));
        return Rows.texts(list, R.id.tv_change, R.id.tv_event);
    }

    // the event text of a lesson entry
    private static String lessonEvent(String type, String id, String hours) {
        JsonObject lesson = call(StateManager.getInstance().getCurrentUser().getSid(), "lesson_get_lesson", "{\"id\":\"" + id + "\"}")
                .getAsJsonObject("data");
        // begin_time is in seconds, so it is multiplied by 1000 for Date; 1700000000 becomes
        // 1700000000000 ms, formatted in the default time zone.
        return type + "\n上课时间:\n" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(lesson.get("begin_time").getAsLong() * 1000))
                + "\n使用课时:" + hours;
    }

    @Test
    public void listsTheGoodsIncomeAndUseNewestFirstWithEachLessonsTime() throws InterruptedException {
        // 1 order and 15 lesson entries of 初中非毕业班
        List<String> rows = open(5, 16);
        assertEquals("初中非毕业班", ((TextView) activity.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("剩余:12.75\n已用:3.25\n已排:4.00|" + lessonEvent("下课", "5005", "0.8"), rows.get(0));
        assertEquals("+20.0|订单支付完成\n订单编号:7002", rows.get(15));
        assertEquals(Arrays.asList("1", "16"), Arrays.asList(Rows.texts(list, R.id.tv_id).get(0), Rows.texts(list, R.id.tv_id).get(15)));
        // The times are sorted descending as strings and must equal the shown order, so the
        // comparison is on the time text itself.
        List<String> times = Rows.texts(list, R.id.tv_time);
        List<String> newestFirst = new ArrayList<>(times);
        Collections.sort(newestFirst, Collections.reverseOrder());
        assertEquals(newestFirst, times);

        // a row shown for a lesson's entry is reused for the order before that lesson has come
        assertEquals("订单支付完成\n订单编号:7002", Rows.reused(list, 0, 15, R.id.tv_event));
    }

    @Test
    public void showsOnlyTheEntriesOfItsGoodsType() {
        List<String> rows = open(6, 4);
        // Compared as sets because only which entries appear matters here; the last row is then
        // checked on its own to pin the order payment at the bottom.
        assertEquals(new HashSet<>(Arrays.asList("订单支付完成\n订单编号:7004", lessonEvent("新排课程", "5013", "0.5"),
                lessonEvent("下课", "5013", "0.5"), lessonEvent("新排课程", "5003", "0.5"))),
                new HashSet<>(Rows.texts(list, R.id.tv_event)));
        assertEquals("+1.0|订单支付完成\n订单编号:7004", rows.get(3));
    }
}
