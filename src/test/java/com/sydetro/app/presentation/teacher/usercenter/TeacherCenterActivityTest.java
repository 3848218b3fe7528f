/*
 * Logs in as TEACHER and waits until TeacherCenterActivity shows the server's nickname in tv_name.
 * It then checks that the personal and account rows start TeacherInfoActivity and
 * AccountCashActivity. Finally it confirms logout in the dialog, which must clear the current user
 * and restart LoginActivity as a new task.
 */
package com.sydetro.app.presentation.teacher.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.sydetro.app.AppTestCase;
import com.sydetro.app.R;
import com.sydetro.app.model.statemanager.StateManager;
import com.sydetro.app.presentation.common.account_cash.AccountCashActivity;
import com.sydetro.app.presentation.common.login.LoginActivity;
import com.sydetro.app.presentation.teacher.userinfo.TeacherInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TeacherCenterActivityTest extends AppTestCase {
    @Test
    public void showsTheTeacherOpensItsScreensAndLogsOut() {
        String sid = loginAs(TEACHER).get("sid").getAsString();
        String nickname = call(sid, "session_get_current_user", "{}").getAsJsonObject("data").get("nickname").getAsString();
        TeacherCenterActivity activity = Robolectric.buildActivity(TeacherCenterActivity.class).setup().get();
        // The nickname comes from the server before the screen is built and is polled with
        // waitUntil, since the screen may set it after setup().
        waitUntil("nickname", () -> nickname.equals(((TextView) activity.findViewById(R.id.tv_name)).getText().toString()));
        activity.findViewById(R.id.rl_personal).performClick();
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // account row's intent.
        assertEquals(TeacherInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.rl_account).performClick();
        assertEquals(AccountCashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.rl_exit).performClick();
        // The exit row must open a dialog with tv_confirm; the logout happens only after that
        // button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertNull(StateManager.getInstance().getCurrentUser());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags are compared exactly: NEW_TASK and CLEAR_TASK and nothing else, so the old
        // task is dropped.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }
}
