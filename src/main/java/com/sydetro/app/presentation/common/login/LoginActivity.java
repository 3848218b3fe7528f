/*
 * Login screen where a user enters a mobile number and a verification code, asks for a code and
 * signs in. User actions are checked by the Saripaar Validator and then passed to the presenter,
 * whose constructor registers itself here through accept. The presenter calls the show and
 * navigate methods from other threads, so each one posts its UI work through handler. Login errors
 * with known codes are shown as toasts by the inner error handler. On success, or if a user is
 * already stored, redirectByRole opens the student or teacher screen and closes this one.
 */
package com.sydetro.app.presentation.common.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.a.a.d_2;
import com.a.a.e_2;
import com.sydetro.app.R;
import com.sydetro.app.error.ErrorResponse;
import com.sydetro.app.error.Response;
import com.sydetro.app.model.statemanager.StateManager;
import com.sydetro.app.presentation.base.presenter.BasePresenter;
import com.sydetro.app.presentation.student.main.StudentMainActivity;
import com.sydetro.app.presentation.teacher.main.TeacherMainActivity;
import com.sydetro.app.util.bizapi.Const;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.Order;

import f.a.b.a.c_2;

import java.util.List;

public class LoginActivity extends AppCompatActivity
        implements View.OnClickListener, View.OnFocusChangeListener, LoginContract.LoginView,
            Validator.ValidationListener {

    private final static d_2 logger = e_2.a(LoginActivity.class.getSimpleName()).a();

    /**
     * Order 1 makes the phone the first field checked, and its text must be exactly 11 characters.
     */
    @Order(1) @c_2(a=R.id.ed_phone)
    @Length(min = 11, max = 11, messageResId = R.string.activity_login_ed_error_get_phone)
    private EditText phoneEdit;
    /**
     * Order 2 puts this field after the phone, so validating till it checks both fields; the code
     * needs at least 4 characters.
     */
    @Order(2) @c_2(a=R.id.ed_verifycode)
    @Length(min=4, messageResId = R.string.activity_login_ed_error_get_verify_code)
    private EditText verifyCodeEdit;

    @c_2(a=R.id.btn_getverifycode)
    private Button getCodeButton;
    @c_2(a=R.id.btn_login)
    private Button loginButton;

    private LoginErrorHandler errorHandler;
    private LoginContract.LoginPresenter presenter;
    private Validator validator;

    /**
     * Built together with the activity on the main thread, so runnables posted here run on that
     * thread; handleMessage adds nothing beyond the default.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // tint the status bar
        com.b.a.b_2.a(this, getResources().getColor(R.color.colorStatusBarLogin));

        // bind the annotated views
        f.a.b_2.b().a(this);

        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        phoneEdit.setOnFocusChangeListener(this);
        verifyCodeEdit.setOnFocusChangeListener(this);

        validator = new Validator(this);
        validator.setValidationListener(this);

        errorHandler = new LoginErrorHandler(this);
        // The presenter is not stored here: its constructor calls accept, which sets the presenter
        // field before onStart uses it.
        new LoginPresenterImpl(this, errorHandler);

        // A user already kept by StateManager skips the login form.
        redirectByRole();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first call starts the countdown thread; later calls only redraw the current step's
        // button.
        presenter.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Wakes the countdown thread and ends it, so it no longer calls into this activity.
        presenter.stop();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == phoneEdit || v == verifyCodeEdit) {
            // Checking when the code field loses focus also rechecks the phone, because
            // validateTill covers every field up to the given one in order.
            if (!hasFocus) {
                validator.validateTill(v);
            }
        }
    }

    @Override
    public void onValidationSucceeded() {
        // do nothing
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for(ValidationError t : errors) {
            View v = t.getView();
            // Joins the messages of every rule that failed for this view.
            String errorMessage = t.getCollatedErrorMessage(this);
            if (v instanceof EditText) {
                ((EditText) v).setError(errorMessage);
            } else {
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_getverifycode:
                // Only the phone is validated here, so an empty code field does not block the
                // request; the outcome is read back through the error that onValidationFailed
                // sets.
                validator.validateTill(phoneEdit);
                if (phoneEdit.getError() == null) {
                    presenter.requestVerifyCode(phoneEdit.getText().toString());
                }
                break;
            case R.id.btn_login:
                validator.validateTill(verifyCodeEdit);
                // Both fields were validated by validateTill on the code field, so both error
                // slots reflect this click.
                if (phoneEdit.getError() == null && verifyCodeEdit.getError() == null) {
                    presenter.login(
                            phoneEdit.getText().toString(),
                            verifyCodeEdit.getText().toString());
                }
                break;
        }
    }

    @Override
    public void showGetVerifyCodeButton() {
        // The presenter calls this from its countdown thread or from task callbacks, so the change
        // is posted to the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                getCodeButton.setEnabled(true);
                getCodeButton.setText(R.string.activity_login_btn_text_get_verify_code);
            }
        });
    }

    @Override
    public void showCountdown(int countdown) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The button stays disabled while the countdown runs; for example, a countdown of
                // 89 fills the format string with 89.
                getCodeButton.setEnabled(false);
                getCodeButton.setText(
                        String.format(
                                getString(R.string.activity_login_btn_text_countdown), countdown));
            }
        });
    }

    @Override
    public void showAudioVerifyCodeButton() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                getCodeButton.setEnabled(true);
                getCodeButton.setText(R.string.activity_login_btn_text_get_audio_verify_code);
            }
        });
    }

    @Override
    public void navigateIfLoggedIn() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                redirectByRole();
            }
        });
    }

    private void redirectByRole() {
        StateManager.CurrentUser user = StateManager.getInstance().getCurrentUser();
        if (user != null) {
            int role = user.getRole();
            // A role that matches neither case leaves the login screen open.
            switch (role) {
                case Const.Role.Student:
                    startActivity(new Intent(this, StudentMainActivity.class));
                    // finish removes the login screen so that Back does not return to it.
                    finish();
                    break;
                case Const.Role.Teacher:
                    startActivity(new Intent(this, TeacherMainActivity.class));
                    finish();
                    break;
            }
        }
    }

    /**
     * Passed to the presenter as its ErrorHandler, so failures of code requests and logins reach
     * handleResult here.
     */
    private class LoginErrorHandler extends BasePresenter {

        public LoginErrorHandler(Context context) {
            super(context);
        }

        @Override
        protected void handleResult(Response response) {
            // Each of the four known codes shows a toast with the code filled into its message and
            // returns; any other code, or a response that is not an error, goes to the
            // BasePresenter handling.
            if (response instanceof ErrorResponse) {
                ErrorResponse errorResponse = (ErrorResponse)response;
                int code = errorResponse.getCode();
                switch (code) {
                    case Const.ResCode.nonExistResource:
                        String message = String.format(LoginActivity.this.getString(R.string.activity_login_error_non_exist_user), code);
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        return;
                    case Const.ResCode.unvalidVerfiyCode:
                        message = String.format(LoginActivity.this.getString(R.string.activity_login_error_unvalid_verfiy_code), code);
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        return;
                    case Const.ResCode.nonExistVerfiyCode:
                        message = String.format(LoginActivity.this.getString(R.string.activity_login_error_non_exist_verfiy_code), code);
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        return;
                    case Const.ResCode.frequently:
                        message = String.format(LoginActivity.this.getString(R.string.activity_login_error_frequently), code);
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        return;
                }
            }
            super.handleResult(response);
        }
    }

    @Override
    public void accept(LoginContract.LoginPresenter presenter) {
        // Called once from the presenter's constructor during onCreate.
        this.presenter = presenter;
    }
}
