package com.sydetro.app.callback;

import com.sydetro.app.util.bizapi.ds.User;

/**
 * Receives a single User unwrapped from a ResUser reply.
 */
public interface UserListener {
    void onUser(User user);
}
