package com.sydetro.app.callback;

import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.util.bizapi.Handler;
import com.sydetro.app.util.bizapi.ds.ReqLogin;
import com.sydetro.app.util.bizapi.ds.ResLogin;

/**
 * Logs in with a mobile number and verification code, both fixed at construction. The ResLogin
 * reply is split into sid and user for the listener.
 */
public class LoginRequest {
    private String mobile;
    private String verifyCode;
    private ApiCaller api;

    public LoginRequest(String mobile, String verifyCode, final LoginListener listener, ErrorHandler errorHandler) {
        this.mobile = mobile;
        this.verifyCode = verifyCode;

        this.api = new ApiCaller(new Handler() {
            @Override
            public void data(Object res) {
                ResLogin resLogin = (ResLogin) res;
                listener.onLogin(resLogin.getSid(), resLogin.getUser());
            }
        }, errorHandler);
    }

    public void login() {
        api.call("session_login", new ReqLogin(mobile, verifyCode), ResLogin.class);
    }
}
