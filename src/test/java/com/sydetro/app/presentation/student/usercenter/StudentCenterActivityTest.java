/*
 * Drives StudentCenterActivity under Robolectric, logged in as the STUDENT account through
 * AppTestCase's helpers. Each test calls open() first, because opens() and confirm() click views
 * on the activity field that open() sets. opens() reads the intent the click started from the
 * activity's shadow. confirm() clicks a row and then tv_confirm in the latest dialog, so it fits
 * rows that ask before acting. The tests cover the navigation rows, clearing the cache and logging
 * out.
 */
package com.sydetro.app.presentation.student.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sydetro.app.AppTestCase;
import com.sydetro.app.R;
import com.sydetro.app.model.statemanager.StateManager;
import com.sydetro.app.presentation.common.about.AboutActivity;
import com.sydetro.app.presentation.common.account_goods.AccountGoodsActivity;
import com.sydetro.app.presentation.common.login.LoginActivity;
import com.sydetro.app.presentation.common.order.OrderActivity;
import com.sydetro.app.presentation.student.userinfo.StudentInfoActivity;
import com.sydetro.app.util.prefs.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class StudentCenterActivityTest extends AppTestCase {
    private StudentCenterActivity activity;

    /**
     * Fetches the nickname from session_get_current_user before building the screen, so the wait
     * compares tv_name against the server's value. setup() takes the activity through create,
     * start and resume.
     */
    private void open() {
        String sid = loginAs(STUDENT).get("sid").getAsString();
        String nickname = call(sid, "session_get_current_user", "{}").getAsJsonObject("data").get("nickname").getAsString();
        activity = Robolectric.buildActivity(StudentCenterActivity.class).setup().get();
        // The name is checked through waitUntil rather than asserted once, since the screen may
        // fill it in after setup() returns.
        waitUntil("nickname", () -> nickname.equals(((TextView) activity.findViewById(R.id.tv_name)).getText().toString()));
    }

    private String opens(int row) {
        activity.findViewById(row).performClick();
        // getNextStartedActivity removes the started intent it returns, so a later call does not
        // see this click's intent again. A click that starts nothing gives null, and the chained
        // getComponent then throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private void confirm(int row) {
        activity.findViewById(row).performClick();
        // getLatestDialog is the last dialog shown, so the click must open a dialog that has a
        // tv_confirm view, or this line fails with a null pointer.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void showsTheCurrentUserAndOpensTheStudentsScreens() {
        open();
        assertEquals(StudentInfoActivity.class.getName(), opens(R.id.rl_personal));
        assertEquals(AccountGoodsActivity.class.getName(), opens(R.id.rl_account));
        assertEquals(OrderActivity.class.getName(), opens(R.id.rl_order));
        assertEquals(AboutActivity.class.getName(), opens(R.id.rl_about));
    }

    @Test
    public void clearingTheCacheEmptiesItsFoldersAndLeavesImageLoadingOn() throws Exception {
        open();
        File cached = new File(activity.getCacheDir(), "image.0");
        File externalCached = new File(activity.getExternalCacheDir(), "image.1");
        // Puts one file in each cache folder, so the check after the clear covers both the
        // internal and the external cache. createNewFile returns false for a name that already
        // exists, which fails the test here.
        assertTrue(cached.createNewFile() && externalCached.createNewFile());
        confirm(R.id.rl_clear_cache);
        String done = activity.getString(R.string.activity_student_center_clear_cache_success);
        // The toast text comes from the string resource, so it follows the app's wording; the file
        // checks wait for that toast.
        waitUntil("cleared toast", () -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists() || externalCached.exists());
        // After clearing, the progress bar must be hidden again and Glide must not be left paused.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        assertFalse(Glide.with(RuntimeEnvironment.getApplication()).isPaused());
    }

    @Test
    public void logoutForgetsTheUserAndOpensLoginAsANewTask() {
        open();
        confirm(R.id.rl_exit);
        // Logout must clear both the in-memory user and the currentUser preference, which is left
        // as the empty string.
        assertNull(StateManager.getInstance().getCurrentUser());
        assertEquals("", PreferenceStore.getString("currentUser"));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags are compared exactly, so LoginActivity must start with NEW_TASK and CLEAR_TASK
        // and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }
}
