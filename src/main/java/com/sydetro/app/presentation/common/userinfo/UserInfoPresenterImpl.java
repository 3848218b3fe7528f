/*
 * Shows the current user and lets the screen clear that user or reload. execute asks UserCache for
 * the current user and passes it to the view, clearCurrentUser delegates to StateManager, and
 * reloadData runs a background task that clears CacheManager's cache while loading is shown and
 * image loading is paused.
 */
package com.sydetro.app.presentation.common.userinfo;

import android.os.AsyncTask;

import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.callback.UserListener;
import com.sydetro.app.model.api.UserCache;
import com.sydetro.app.model.cache.CacheManager;
import com.sydetro.app.model.statemanager.StateManager;
import com.sydetro.app.presentation.base.loader.ImageLoader;
import com.sydetro.app.util.bizapi.ds.User;

public class UserInfoPresenterImpl implements UserInfoContract.UserInfoPresenter {

    private final UserInfoContract.UserInfoView view;
    private final ErrorHandler errorHandler;

    public UserInfoPresenterImpl(UserInfoContract.UserInfoView view, ErrorHandler errorHandler) {
        this.view = view;
        // The view receives its presenter before errorHandler is assigned.
        this.view.accept(this);
        this.errorHandler = errorHandler;
    }

    @Override
    public void execute() {
        UserCache.getInstance().fetchCurrentUser(true, new UserListener() {
            @Override
            public void onUser(User user) {
                // The view only gets a user on success; failures go to errorHandler.
                view.showUser(user);
            }
        }, errorHandler);
    }

    @Override
    public void clearCurrentUser(){
        StateManager.getInstance().clearCurrentUser();
    }


    @Override
    public void reloadData(){
        // An AsyncTask instance can run only once, so each reload builds a new one.
        new UserDataLoadTask().execute();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker.
     * Loading shows and image loading pauses before the cache is cleared; both come back after.
     */
    class UserDataLoadTask extends AsyncTask<Void,Integer,Boolean>{

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the UI thread; the result is always true and onPostExecute ignores it.
            CacheManager.getInstance().clearCache();
            return true;
        }

        @Override
        protected void onPreExecute(){
            ImageLoader.getInstance().pause();
            view.showLoading();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            ImageLoader.getInstance().resume();
            view.hideLoading();
        }
    }
}
