/*
 * Opens the sex screen as a student and checks that only the tick for the sex stored on the server
 * is visible. Tapping the other option must swap the ticks and store the new value on the server,
 * and the original value is written back afterwards.
 */
package com.sydetro.app.presentation.common.setsex;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.sydetro.app.AppTestCase;
import com.sydetro.app.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class UserSetSexActivityTest extends AppTestCase {
    private String sid;
    private int sex;

    private int storedSex() {
        return call(sid, "session_get_current_user", "{}").getAsJsonObject("data").get("sex").getAsInt();
    }

    @After
    public void restore() {
        // Restores the value read at the start, since other tests use the same server account.
        call(sid, "session_set_current_user", "{\"sex\":" + sex + "}");
    }

    @Test
    public void theTickFollowsTheStoredSexAndATapStoresTheOther() {
        sid = loginAs(STUDENT).get("sid").getAsString();
        sex = storedSex();
        UserSetSexActivity activity = Robolectric.buildActivity(UserSetSexActivity.class).setup().get();
        View male = activity.findViewById(R.id.iv_select_male);
        View female = activity.findViewById(R.id.iv_select_female);
        // A stored 1 means the male tick; any other value means the female one.
        waitUntil("stored sex ticked", () -> (sex == 1 ? male : female).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, (sex == 1 ? female : male).getVisibility());

        // Flips between 1 and 2 so the tap always picks the option that is not stored.
        int other = sex == 1 ? 2 : 1;
        activity.findViewById(other == 1 ? R.id.ll_male : R.id.ll_female).performClick();
        assertEquals(View.VISIBLE, (other == 1 ? male : female).getVisibility());
        assertEquals(View.INVISIBLE, (other == 1 ? female : male).getVisibility());
        waitUntil("stored", () -> storedSex() == other);
    }
}
