/*
 * Calls the voice verify-code API for the mobile number given at construction. On success
 * ApiCaller logs the ResNull reply and calls only the CompletionListener.
 */
package com.sydetro.app.callback;

import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.util.bizapi.ds.ReqMobile;
import com.sydetro.app.util.bizapi.ds.ResNull;

public class VoiceVerifyCodeRequest {
    private String mobile;
    private ApiCaller api;

    public VoiceVerifyCodeRequest(String mobile, CompletionListener listener, ErrorHandler errorHandler) {
        this.mobile = mobile;

        this.api = new ApiCaller(listener, errorHandler);
    }

    public void sendVoiceVerifyCode() {
        api.call("session_get_voice_verify_code", new ReqMobile(mobile), ResNull.class);
    }
}
