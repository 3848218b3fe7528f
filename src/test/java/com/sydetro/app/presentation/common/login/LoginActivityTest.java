/*
 * Drives the login screen under Robolectric against the test server set up by AppTestCase. It
 * covers five cases: phone validation, requesting a code, logging in with the code the server last
 * issued, the toast for a wrong code, and the button's switch from SMS to voice code after two SMS
 * steps. open builds a fresh activity, and each test tears its controller down before opening
 * another or finishing. endWait reaches into the presenter's current step by reflection so that a
 * step's wait counts as over without real time passing.
 */
package com.sydetro.app.presentation.common.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.sydetro.app.AppTestCase;
import com.sydetro.app.R;
import com.sydetro.app.presentation.student.main.StudentMainActivity;
import com.sydetro.app.presentation.teacher.main.TeacherMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class LoginActivityTest extends AppTestCase {
    /**
     * Kept so each test can pause, stop and destroy the activity it opened before building the
     * next one.
     */
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;

    private void open() {
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
    }

    private Button codeButton() {
        return (Button) activity.findViewById(R.id.btn_getverifycode);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * A disabled button whose text contains 秒 is the countdown that starts once a request was
     * accepted, so waiting for it makes sure the server has issued a code before the caller reads
     * it.
     */
    private void requestCode(String mobile) {
        type(R.id.ed_phone, mobile);
        codeButton().performClick();
        waitUntil("countdown", () -> !codeButton().isEnabled() && codeButton().getText().toString().contains("秒"));
    }

    @Test
    public void startsOnLoginOrOnTheSavedRolesHome() {
        open();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.pause().stop().destroy();

        // With a teacher session stored, a freshly built LoginActivity finishes at once and
        // forwards to the teacher home instead of staying on the form.
        loginAs(TEACHER);
        open();
        assertTrue(activity.isFinishing());
        assertEquals(TeacherMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusesAPhoneThatIsNotElevenDigits() {
        open();
        // Ten digits, one short of eleven: the field gets an error and the button stays enabled,
        // so no countdown and no request start.
        type(R.id.ed_phone, "1380000010");
        codeButton().performClick();
        assertNotNull(((EditText) activity.findViewById(R.id.ed_phone)).getError());
        assertTrue(codeButton().isEnabled());
        controller.pause().stop().destroy();
    }

    @Test
    public void thePrintedCodeLogsTheStudentIn() {
        open();
        requestCode("13800000102");
        // server.lastCode returns the code the test server issued for this number, so the login
        // uses exactly that value.
        type(R.id.ed_verifycode, server.lastCode("13800000102"));
        activity.findViewById(R.id.btn_login).performClick();
        waitUntil("student home", () -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StudentMainActivity.class.getName(), next.getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void aWrongCodeShowsItsMessage() {
        // The code is requested through a direct server call rather than the button, so the screen
        // has no countdown running when the wrong code is sent.
        call(null, "session_get_verify_code", "{\"mobile\":\"13900000202\"}");
        open();
        type(R.id.ed_phone, "13900000202");
        String code = server.lastCode("13900000202");
        // Picks a code that cannot match: "1111" if the issued code is "0000", otherwise "0000".
        type(R.id.ed_verifycode, code.equals("0000") ? "1111" : "0000");
        activity.findViewById(R.id.btn_login).performClick();
        // The expected toast is the invalid-code string resource formatted with -7; the test waits
        // until the latest toast equals it.
        String expected = String.format(activity.getString(R.string.activity_login_error_unvalid_verfiy_code), -7);
        waitUntil("-7 toast", () -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void afterTwoSmsStepsTheButtonAsksForAVoiceCode() throws Exception {
        open();
        requestCode("13800000103");
        // Ages the first step past its wait so the button can become enabled again, showing the
        // ordinary get-code text.
        endWait();
        waitUntil("second sms step", () -> codeButton().isEnabled());
        assertEquals(activity.getString(R.string.activity_login_btn_text_get_verify_code), codeButton().getText().toString());
        requestCode("13800000104");
        // After the second SMS step's wait, the button is expected to offer a voice code; the
        // third request must still leave a code on the server.
        endWait();
        String voice = activity.getString(R.string.activity_login_btn_text_get_audio_verify_code);
        waitUntil("voice step", () -> voice.equals(codeButton().getText().toString()));
        requestCode("13800000105");
        assertNotNull(server.lastCode("13800000105"));
        controller.pause().stop().destroy();
    }

    // the 120 s wait of the current step is taken as passed
    private void endWait() throws Exception {
        // The field names "presenter", "currentStep" and "startTime" are looked up by string, so
        // renaming any of them in the app makes this throw NoSuchFieldException.
        Field presenterField = LoginActivity.class.getDeclaredField("presenter");
        presenterField.setAccessible(true);
        Object presenter = presenterField.get(activity);
        Field stepField = LoginPresenterImpl.class.getDeclaredField("currentStep");
        stepField.setAccessible(true);
        Object step = stepField.get(presenter);
        Field start = step.getClass().getDeclaredField("startTime");
        start.setAccessible(true);
        // Moves the step's start 121000 ms (121 s) into the past, one second beyond the 120 s
        // wait, so any elapsed-time check against it sees the wait as passed.
        start.setLong(step, start.getLong(step) - 121000);
    }
}
