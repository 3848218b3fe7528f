/*
 * Tests the cash account screen against the test backend. It checks the totals and the entry rows,
 * newest first, and that a row rebound to another entry keeps that entry's text. The class runs
 * with Rows.TALL because Rows.texts stops at the first position with no row on screen.
 */
package com.sydetro.app.presentation.common.account_cash;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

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
import java.util.List;

@Config(qualifiers = Rows.TALL)
public class AccountCashActivityTest extends AppTestCase {
    @Test
    public void showsTheCashTotalsAndItsEntriesNewestFirst() {
        String sid = loginAs(TEACHER).get("sid").getAsString();
        AccountCashActivity activity = Robolectric.buildActivity(AccountCashActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_details);
        // An empty tv_event means that row's event text has not arrived yet, so the wait needs
        // four rows with none empty.
        waitUntil("four paid lessons", () -> Rows.texts(list, R.id.tv_event).size() == 4 && !Rows.texts(list, R.id.tv_event).contains(""));
        // four lessons taught: 200 + 100 + 150 + 150 yuan, nothing spent
        assertEquals(Arrays.asList("600.00", "600.00", "0.0"), Arrays.asList(((TextView) activity.findViewById(R.id.tv_total)).getText().toString(),
                ((TextView) activity.findViewById(R.id.tv_remain)).getText().toString(), ((TextView) activity.findViewById(R.id.tv_hours)).getText().toString()));
        // Fetches lesson 5005 to build the expected start time; begin_time is in seconds and is
        // multiplied by 1000 for Date.
        JsonObject lesson = call(sid, "lesson_get_lesson", "{\"id\":\"5005\"}").getAsJsonObject("data");
        List<String> rows = Rows.texts(list, R.id.tv_id, R.id.tv_change, R.id.tv_event);
        // Row 0 is the newest entry, a 150 income whose balance is the full 600.
        assertEquals("1|收入:150.00\n支出:0.00\n余额:600.00|下课\n上课时间:\n"
                + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(lesson.get("begin_time").getAsLong() * 1000)) + "\n使用课时:0.8", rows.get(0));
        // Row 3 is the oldest: its balance of 200 equals its own income, and only the text before
        // "|下课" is compared.
        assertEquals("4|收入:200.00\n支出:0.00\n余额:200.00", rows.get(3).substring(0, rows.get(3).indexOf("|下课")));
    }

    @Test
    public void aRowReusedForAnotherEntryKeepsThatEntrysText() throws InterruptedException {
        // This account's newest entry is a payout, not a lesson.
        loginAs("13900000202");
        AccountCashActivity activity = Robolectric.buildActivity(AccountCashActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_details);
        waitUntil("a payout and three lessons", () -> Rows.texts(list, R.id.tv_event).size() == 4 && !Rows.texts(list, R.id.tv_event).contains(""));
        // The payout's event text reads 未知.
        assertEquals("未知", Rows.texts(list, R.id.tv_event).get(0));
        // a row shown for a lesson's entry is reused for the payout before that lesson has come
        assertEquals("未知", Rows.reused(list, 1, 0, R.id.tv_event));
    }
}
