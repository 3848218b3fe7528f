/*
 * Receives the session id and user after a successful login.
 */
package com.sydetro.app.callback;

import com.sydetro.app.util.bizapi.ds.User;

public interface LoginListener {
    void onLogin(String sid, User user);
}
