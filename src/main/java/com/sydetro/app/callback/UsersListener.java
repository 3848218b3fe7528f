package com.sydetro.app.callback;

import com.sydetro.app.util.bizapi.ds.User;

import java.util.List;

/**
 * Receives the users returned for a list of requested ids.
 */
public interface UsersListener {
    void onUsers(List<User> users);
}
