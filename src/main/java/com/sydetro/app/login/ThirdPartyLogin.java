/*
 * Asks for a voice verification code for a mobile number: the constructor wraps the caller's
 * listener and error handler in a VoiceVerifyCodeRequest, and execute sends it.
 */
package com.sydetro.app.login;

import com.sydetro.app.callback.CompletionListener;
import com.sydetro.app.callback.VoiceVerifyCodeRequest;
import com.sydetro.app.error.ErrorHandler;

public class ThirdPartyLogin {
    private VoiceVerifyCodeRequest delegate;

    public ThirdPartyLogin(String mobile, CompletionListener listener, ErrorHandler errorHandler) {
        delegate = new VoiceVerifyCodeRequest(mobile, listener, errorHandler);
    }

    public void execute() {
        delegate.sendVoiceVerifyCode();
    }
}
