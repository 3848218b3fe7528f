/*
 * Fetches the session's current user with an empty request, unwraps the ResUser reply into a User
 * and gives it to a UserListener.
 */
package com.sydetro.app.callback;

import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.util.bizapi.Handler;
import com.sydetro.app.util.bizapi.ds.ReqNull;
import com.sydetro.app.util.bizapi.ds.ResUser;
import com.sydetro.app.util.bizapi.ds.User;

public class CurrentUserRequest {
    private ApiCaller api;

    public CurrentUserRequest(final UserListener listener, ErrorHandler errorHandler) {
        this.api = new ApiCaller(new Handler() {
            @Override
            public void data(Object res) {
                // The listener receives what ResUser.get returns, not the ResUser wrapper itself.
                User user = ((ResUser) res).get();
                listener.onUser(user);
            }
        }, errorHandler);
    }

    public void fetchCurrentUser() {
        api.call("session_get_current_user", new ReqNull(), ResUser.class);
    }
}
