/*
 * Logs in with a mobile number and verification code through LoginRequest, and execute sends the
 * request. On success, the listener installed here resets the lesson cache and records the session
 * id, user id and role in StateManager. Only after that does it call the caller's listener, so the
 * caller sees completion once that state is set.
 */
package com.sydetro.app.login;

import com.sydetro.app.callback.CompletionListener;
import com.sydetro.app.callback.LoginListener;
import com.sydetro.app.callback.LoginRequest;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.model.session.LessonRepository;
import com.sydetro.app.model.statemanager.StateManager;
import com.sydetro.app.util.bizapi.ds.User;

public class SessionLogin {
    private LoginRequest delegate;

    public SessionLogin(String mobile, String verifyCode, final CompletionListener listener,
                        ErrorHandler errorCallback) {
        delegate = new LoginRequest(mobile, verifyCode, new LoginListener() {
            @Override
            public void onLogin(String sid, User user) {
                // Make sure lesson cache is cleared.
                LessonRepository.getInstance().clearCache();

                // Update state with new session and user properties.
                StateManager.getInstance().setCurrentUser(sid, user.getUid(), user.getRole());

                listener.onComplete();
            }
        }, errorCallback);
    }

    public void execute() {
        delegate.login();
    }
}
