/*
 * Logs in as STUDENT and reads the profile from session_get_current_user. It then waits until
 * StudentInfoActivity shows that profile's nickname, sex, age and grade, and checks that the
 * nickname, sex and grade rows each start their own editor screen.
 */
package com.sydetro.app.presentation.student.userinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sydetro.app.AppTestCase;
import com.sydetro.app.R;
import com.sydetro.app.presentation.common.setgrade.UserSetGradeActivity;
import com.sydetro.app.presentation.common.setnickname.UserSetNicknameActivity;
import com.sydetro.app.presentation.common.setsex.UserSetSexActivity;
import com.sydetro.app.util.bizapi.Const;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StudentInfoActivityTest extends AppTestCase {
    @Test
    public void showsTheStoredProfileAndOpensItsEditors() {
        String sid = loginAs(STUDENT).get("sid").getAsString();
        JsonObject user = call(sid, "session_get_current_user", "{}").getAsJsonObject("data");
        StudentInfoActivity activity = Robolectric.buildActivity(StudentInfoActivity.class).setup().get();
        // The expected text is nickname|sex|age|grade. Sex and grade go through Const's str, as
        // the screen is expected to show them, and the age is fixed at 0. The same joining is used
        // on the views, so a single waitUntil condition covers all four fields.
        String shown = user.get("nickname").getAsString() + "|" + Const.Sex.str(user.get("sex").getAsInt()) + "|0|"
                + Const.Grade.str(user.get("grade").getAsInt());
        waitUntil("profile", () -> shown.equals(((TextView) activity.findViewById(R.id.tv_nickname)).getText() + "|"
                + ((TextView) activity.findViewById(R.id.tv_sex)).getText() + "|" + ((TextView) activity.findViewById(R.id.tv_age)).getText()
                + "|" + ((TextView) activity.findViewById(R.id.tv_grade)).getText()));

        // rows[i] is paired with editors[i] by index, so both arrays must keep the same order and
        // length.
        int[] rows = {R.id.ll_nickname, R.id.ll_sex, R.id.ll_grade};
        Class<?>[] editors = {UserSetNicknameActivity.class, UserSetSexActivity.class, UserSetGradeActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(editors[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
