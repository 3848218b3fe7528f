/*
 * Logs in as TEACHER, reads the profile from session_get_current_user and waits until
 * TeacherInfoActivity shows its nickname and sex. It then checks that the nickname and sex rows
 * start their editor screens.
 */
package com.sydetro.app.presentation.teacher.userinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sydetro.app.AppTestCase;
import com.sydetro.app.R;
import com.sydetro.app.presentation.common.setnickname.UserSetNicknameActivity;
import com.sydetro.app.presentation.common.setsex.UserSetSexActivity;
import com.sydetro.app.util.bizapi.Const;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TeacherInfoActivityTest extends AppTestCase {
    @Test
    public void showsTheStoredProfileAndOpensItsEditors() {
        String sid = loginAs(TEACHER).get("sid").getAsString();
        JsonObject user = call(sid, "session_get_current_user", "{}").getAsJsonObject("data");
        TeacherInfoActivity activity = Robolectric.buildActivity(TeacherInfoActivity.class).setup().get();
        // The expected text is nickname|sex with sex passed through Const.Sex.str. The views are
        // joined the same way, so one waitUntil condition covers both fields.
        String shown = user.get("nickname").getAsString() + "|" + Const.Sex.str(user.get("sex").getAsInt());
        waitUntil("profile", () -> shown.equals(((TextView) activity.findViewById(R.id.tv_nickname)).getText() + "|"
                + ((TextView) activity.findViewById(R.id.tv_sex)).getText()));

        activity.findViewById(R.id.ll_nickname).performClick();
        assertEquals(UserSetNicknameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ll_sex).performClick();
        assertEquals(UserSetSexActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
