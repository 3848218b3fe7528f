/*
 * Opens the nickname screen as a student, with its field filled from the server. It checks that a
 * padded nickname is stored trimmed and closes the screen only after the server has it, and that a
 * whitespace-only entry is refused with a toast. The original nickname is written back after each
 * test.
 */
package com.sydetro.app.presentation.common.setnickname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.sydetro.app.AppTestCase;
import com.sydetro.app.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UserSetNicknameActivityTest extends AppTestCase {
    private String sid;
    private String nickname;
    private UserSetNicknameActivity activity;
    private EditText input;

    private String storedNickname() {
        return call(sid, "session_get_current_user", "{}").getAsJsonObject("data").get("nickname").getAsString();
    }

    /**
     * The stored nickname is read before the screen opens, and the field must show it before a
     * test edits it.
     */
    private void open() {
        sid = loginAs(STUDENT).get("sid").getAsString();
        nickname = storedNickname();
        activity = Robolectric.buildActivity(UserSetNicknameActivity.class).setup().get();
        input = (EditText) activity.findViewById(R.id.ed_value);
        waitUntil("stored nickname", () -> nickname.equals(input.getText().toString()));
    }

    @After
    public void restore() {
        // Built with JsonObject, which quotes and escapes the nickname when writing the request
        // body.
        JsonObject back = new JsonObject();
        back.addProperty("nickname", nickname);
        call(sid, "session_set_current_user", back.toString());
    }

    @Test
    public void confirmClosesOnlyOnceTheServerHasTheNewNickname() {
        open();
        // Leading and trailing spaces are given so the stored value can show that they were
        // trimmed.
        input.setText(" 小明同学 ");
        activity.findViewById(R.id.tv_confirm).performClick();
        // Right after the click the screen is still open, because it waits for the server's reply
        // before finishing.
        assertFalse(activity.isFinishing());
        waitUntil("closed", activity::isFinishing);
        assertEquals("小明同学", storedNickname());
    }

    @Test
    public void anEmptyNicknameIsRefusedWithItsToast() {
        open();
        activity.findViewById(R.id.iv_clear).performClick();
        // After clearing, two spaces alone are typed, so a whitespace-only nickname counts as
        // empty and the server value stays unchanged.
        input.append("  ");
        activity.findViewById(R.id.tv_confirm).performClick();
        assertEquals(activity.getString(R.string.activity_user_set_nickname_null), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(nickname, storedNickname());
    }
}
