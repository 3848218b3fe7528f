/*
 * Keeps one process-wide map of users by uid in front of the user requests. Each request's
 * listener is wrapped so the returned users are stored in the map first and only then handed to
 * the caller's listener. fetchUsers answers from the map without a request only when every
 * requested uid is already present, while both current-user calls always start a new request. The
 * map is only read or written inside synchronized methods of the cache.
 */
package com.sydetro.app.model.api;

import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.callback.CurrentUserRequest;
import com.sydetro.app.callback.SetCurrentUserRequest;
import com.sydetro.app.callback.UserListener;
import com.sydetro.app.callback.UsersListener;
import com.sydetro.app.callback.UsersRequest;
import com.sydetro.app.util.bizapi.ds.User;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UserCache {
    private static UserCache instance = null;

    public static UserCache getInstance() {
        if (instance == null) {
            instance = new UserCache();
        }

        return instance;
    }

    /**
     * Keyed by getUid(); storing a user whose uid is already present replaces the older object.
     */
    private Map<Integer, User> users = new HashMap<>();

    private UserCache() {
    }

    public void fetchCurrentUser(boolean refresh, final UserListener listener, final ErrorHandler errorHandler) {
        new CurrentUserRequest(new UserListener() {
            @Override
            public void onUser(User user) {
                // Stored before the caller is told, so a lookup made from inside the listener
                // already sees this user.
                putUser(user);
                listener.onUser(user);
            }
        }, errorHandler).fetchCurrentUser();
    }

    /**
     * Sends the given changes of the current user to the server; the returned user is cached,
     * then passed on.
     */
    public void setCurrentUser(Object user, final UserListener listener, final ErrorHandler errorHandler) {
        new SetCurrentUserRequest(user, new UserListener() {
            @Override
            public void onUser(User user) {
                putUser(user);
                listener.onUser(user);
            }
        }, errorHandler).setCurrentUser();
    }

    public void fetchUsers(List<Integer> uids, boolean useCache, final UsersListener listener, final ErrorHandler errorHandler) {
        // With useCache false, or when any uid is missing, the whole list is requested, not just
        // the missing uids.
        if (useCache) {
            List<User> us = getCachedUsers(uids);
            if (us != null) {
                listener.onUsers(us);
                return;
            }
        }

        new UsersRequest(uids, new UsersListener() {
            @Override
            public void onUsers(List<User> users) {
                putUsers(users);
                listener.onUsers(users);
            }
        }, errorHandler).fetchUsers();
    }

    /**
     * Returns users in the order of uids, or null when any uid is absent: for [3, 5] with only 3
     * cached the count is 1 against 2, so null. A repeated uid counts each time, so [3, 3] with 3
     * cached gives a two-element list; an empty uids list gives an empty list that fetchUsers
     * passes straight on.
     */
    private synchronized List<User> getCachedUsers(List<Integer> uids) {
        List<User> us = new LinkedList<>();
        for (int uid : uids) {
            User user = users.get(uid);
            if (user != null) {
                us.add(user);
            }
        }

        if (us.size() == uids.size()) {
            return us;
        }
        return null;
    }

    private synchronized void putUser(User user) {
        users.put(user.getUid(), user);
    }

    private synchronized void putUsers(List<User> us) {
        for (User user : us) {
            users.put(user.getUid(), user);
        }
    }
}
