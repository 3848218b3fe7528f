/*
 * Pairs a user-info view, which shows loading state and a User, with a presenter that clears the
 * current user or reloads data.
 */
package com.sydetro.app.presentation.common.userinfo;

import com.sydetro.app.presentation.callback.ValueCallback;
import com.sydetro.app.presentation.callback.VoidCallback;
import com.sydetro.app.util.bizapi.ds.User;

public interface UserInfoContract {
    interface UserInfoView extends ValueCallback<UserInfoPresenter> {

        void showLoading();

        void hideLoading();

        void showUser(User user);
    }

    interface UserInfoPresenter extends VoidCallback {

        void clearCurrentUser();
        void reloadData();
    }
}
