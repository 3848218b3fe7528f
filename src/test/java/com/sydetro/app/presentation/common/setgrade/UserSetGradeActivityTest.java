/*
 * Opens the grade screen as a student. It checks that the tick sits on the grade the server holds,
 * and that tapping another grade moves the tick at once and then stores the new grade on the
 * server. The original grade is read before the test and written back afterwards, since the server
 * state is shared between tests.
 */
package com.sydetro.app.presentation.common.setgrade;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sydetro.app.AppTestCase;
import com.sydetro.app.R;
import com.sydetro.app.Rows;
import com.sydetro.app.util.bizapi.Const;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.List;

@Config(qualifiers = Rows.TALL)
public class UserSetGradeActivityTest extends AppTestCase {
    private String sid;
    private int grade;

    private int storedGrade() {
        return call(sid, "session_get_current_user", "{}").getAsJsonObject("data").get("grade").getAsInt();
    }

    // the grade names of the ticked rows
    private static String ticked(RecyclerView list) {
        // Joins the names of all rows whose tick is visible: with one tick this is that grade's
        // name, and with none it is empty.
        List<String> names = Rows.texts(list, R.id.tv_grade);
        StringBuilder ticked = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            if (Rows.view(list, i, R.id.iv_select).getVisibility() == View.VISIBLE) {
                ticked.append(names.get(i));
            }
        }
        return ticked.toString();
    }

    @After
    public void restore() {
        // Puts back the grade read at the start so later tests see the stored value unchanged.
        call(sid, "session_set_current_user", "{\"grade\":" + grade + "}");
    }

    @Test
    public void theTickFollowsTheStoredGradeAndATapStoresAnother() {
        sid = loginAs(STUDENT).get("sid").getAsString();
        grade = storedGrade();
        UserSetGradeActivity activity = Robolectric.buildActivity(UserSetGradeActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_grades);
        waitUntil("stored grade ticked", () -> Const.Grade.str(grade).equals(ticked(list)));

        // Picks 3002 unless that is already stored, in which case 2003, so the tap always changes
        // the grade.
        int other = grade == 3002 ? 2003 : 3002;
        int row = Rows.texts(list, R.id.tv_grade).indexOf(Const.Grade.str(other));
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // The tick moves at once on tap, while the server update arrives later and is polled for
        // below.
        assertEquals(Const.Grade.str(other), ticked(list));
        waitUntil("stored", () -> storedGrade() == other);
    }
}
