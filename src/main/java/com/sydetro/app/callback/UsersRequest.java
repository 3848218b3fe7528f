/*
 * Fetches users by a list of ids. The listener gets a List of User, each unwrapped from a ResUser
 * in the reply array, in array order.
 */
package com.sydetro.app.callback;

import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.util.bizapi.Handler;
import com.sydetro.app.util.bizapi.ds.ReqIDs;
import com.sydetro.app.util.bizapi.ds.ResUser;
import com.sydetro.app.util.bizapi.ds.User;

import java.util.LinkedList;
import java.util.List;

public class UsersRequest {
    private List<Object> ids;
    private ApiCaller api;

    public UsersRequest(List<Integer> userIds, final UsersListener listener, ErrorHandler errorHandler) {
        // Copying the ids means later changes to the caller's list do not reach the request. A
        // null list throws here.
        this.ids = new LinkedList<>();
        this.ids.addAll(userIds);

        this.api = new ApiCaller(new Handler() {
            @Override
            public void data(Object res) {
                ResUser[] users = (ResUser[]) res;

                // An empty reply array yields an empty list.
                List<User> results = new LinkedList<>();

                for (ResUser user : users) {
                    results.add(user.get());
                }

                listener.onUsers(results);
            }
        }, errorHandler);
    }

    public void fetchUsers() {
        api.call("user_get_users", new ReqIDs(ids), ResUser[].class);
    }
}
