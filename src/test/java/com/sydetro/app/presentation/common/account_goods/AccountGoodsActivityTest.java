/*
 * Tests the student's goods screen. By default only goods with hours left are listed. The toggle
 * lists all goods and switches its label and note, and the readme and detail buttons start their
 * activities. Hours are shown as minutes divided by 60. open() logs in, builds the activity and
 * waits for the first bound rows.
 */
package com.sydetro.app.presentation.common.account_goods;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sydetro.app.AppTestCase;
import com.sydetro.app.R;
import com.sydetro.app.Rows;
import com.sydetro.app.presentation.common.account_goods_detail.AccountGoodsDetailActivity;
import com.sydetro.app.presentation.common.account_goods_readme.AccountGoodsReadmeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@Config(qualifiers = Rows.TALL)
public class AccountGoodsActivityTest extends AppTestCase {
    private AccountGoodsActivity activity;
    private RecyclerView list;

    private void open() {
        loginAs(STUDENT);
        activity = Robolectric.buildActivity(AccountGoodsActivity.class).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.rv_accounts);
        // With no ids, Rows.texts yields one empty string per bound row, so this waits until any
        // row is on screen.
        waitUntil("goods", () -> !Rows.texts(list).isEmpty());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheGoodsWithSomethingLeftTogglesToAllAndOpensReadmeAndDetail() {
        open();
        // 小学毕业班 has nothing left, so it is hidden until the toggle.
        assertEquals(Arrays.asList("初中非毕业班", "初中非毕业班（试听）"), Rows.texts(list, R.id.tv_type));
        assertEquals(activity.getString(R.string.activity_account_goods_show_all), text(R.id.tv_show));
        activity.findViewById(R.id.tv_show).performClick();
        assertEquals(Arrays.asList("小学毕业班", "初中非毕业班", "初中非毕业班（试听）"), Rows.texts(list, R.id.tv_type));
        assertEquals(activity.getString(R.string.activity_account_goods_show_has), text(R.id.tv_show));
        assertEquals(activity.getString(R.string.activity_account_goods_show_all_illustrate), text(R.id.tv_illustrate));

        activity.findViewById(R.id.tv_readme).performClick();
        // getNextStartedActivity takes the intent off the queue, so the next call sees the detail
        // intent.
        assertEquals(AccountGoodsReadmeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After the toggle, row 1 is 初中非毕业班, whose intent must carry goods id 5.
        Rows.view(list, 1, R.id.btn_detail).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountGoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(5, detail.getIntExtra("goods", 0));
    }

    @Test
    public void remainingIsTotalLessUsedAndLockedInHours() {
        open();
        // Lists all goods; each row then reads type|remaining|used|locked in hours, for example
        // 初中非毕业班: (1200 - 195 - 240) / 60 = 12.75 left, 195 / 60 = 3.25 used and 240 / 60 = 4.00
        // locked.
        activity.findViewById(R.id.tv_show).performClick();
        // 小学毕业班 45 min bought, all used; 初中非毕业班 1200 bought, 195 used, 240 locked; 试听 60, 30 used, 30 locked
        assertEquals(Arrays.asList("小学毕业班|0.00|0.75|0.00", "初中非毕业班|12.75|3.25|4.00", "初中非毕业班（试听）|0.00|0.50|0.50"),
                Rows.texts(list, R.id.tv_type, R.id.tv_remain, R.id.tv_used, R.id.tv_plan));
    }
}
