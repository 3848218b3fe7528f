/*
 * Sends a verification code to a mobile number: the constructor wraps the caller's listener and
 * error handler in a VerifyCodeRequest, and execute triggers the send.
 */
package com.sydetro.app.login;

import com.sydetro.app.callback.CompletionListener;
import com.sydetro.app.callback.VerifyCodeRequest;
import com.sydetro.app.error.ErrorHandler;

public class AccountLogin {
    private VerifyCodeRequest delegate;

    public AccountLogin(String mobile, CompletionListener listener, ErrorHandler errorHandler) {
        this.delegate = new VerifyCodeRequest(mobile, listener, errorHandler);
    }

    public void execute() {
        delegate.sendVerifyCode();
    }
}
