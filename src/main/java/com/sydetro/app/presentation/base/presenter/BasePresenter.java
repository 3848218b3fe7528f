/*
 * Error handler base for presenters: dispatch moves each response onto the thread that built the
 * presenter. There a not-logged-in error signs the user out and opens the login screen, and any
 * other response is shown as a long toast.
 */
package com.sydetro.app.presentation.base.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.error.ErrorResponse;
import com.sydetro.app.error.Response;
import com.sydetro.app.model.statemanager.StateManager;
import com.sydetro.app.presentation.common.login.LoginActivity;
import com.sydetro.app.util.bizapi.Const;

public class BasePresenter implements ErrorHandler {
    private Handler handler;
    protected Context context;

    public BasePresenter(Context context) {
        this.context = context;
        // Handler() binds to the constructing thread's Looper, so the presenter must be built on a
        // thread that has one.
        handler = new Handler();
    }


    @Override
    public final void dispatch(final Response response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleResult(response);
            }
        });
    }

    protected void handleResult(Response response) {
        if (response instanceof ErrorResponse && ((ErrorResponse) response).getCode() == Const.ResCode.notLogined) {
            StateManager.getInstance().clearCurrentUser();
            Intent intent = new Intent(context, LoginActivity.class);
            // These flags start login as a fresh task and drop the existing back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Toast.makeText(this.context, response.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
