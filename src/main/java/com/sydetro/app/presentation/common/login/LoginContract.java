/*
 * Declares the two sides of the login screen: the view shows button states and navigation driven
 * by the presenter, and the presenter takes user actions, is started by execute and ended by stop.
 */
package com.sydetro.app.presentation.common.login;

import com.sydetro.app.presentation.callback.ValueCallback;
import com.sydetro.app.presentation.callback.VoidCallback;

public interface LoginContract {
    public interface LoginView extends ValueCallback<LoginPresenter> {
        public void showGetVerifyCodeButton();
        public void showCountdown(int countdown);
        public void showAudioVerifyCodeButton();
        public void navigateIfLoggedIn();
    }

    public interface LoginPresenter extends VoidCallback {
        public void requestVerifyCode(String mobile);
        public void login(String mobile, String verifyCode);

        public void stop();
    }
}
