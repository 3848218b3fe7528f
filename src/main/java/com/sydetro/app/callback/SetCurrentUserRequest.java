/*
 * Sends a user object as the new current session user and passes the User unwrapped from the
 * ResUser reply to a UserListener.
 */
package com.sydetro.app.callback;

import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.util.bizapi.Handler;
import com.sydetro.app.util.bizapi.ds.ResUser;
import com.sydetro.app.util.bizapi.ds.User;

public class SetCurrentUserRequest {
    /**
     * Typed as Object and passed to call as the request body itself, with no wrapper such as
     * ReqID.
     */
    private Object user;
    private ApiCaller api;

    public SetCurrentUserRequest(Object user, final UserListener listener, ErrorHandler errorHandler) {
        this.user = user;

        this.api = new ApiCaller(new Handler() {
            @Override
            public void data(Object res) {
                User user = ((ResUser) res).get();
                listener.onUser(user);
            }
        }, errorHandler);
    }

    public void setCurrentUser() {
        api.call("session_set_current_user", user, ResUser.class);
    }
}
