/*
 * Requests a signaling key with an empty request and passes the ResSignalingKey reply to the
 * listener. Failures reach the given ErrorHandler.
 */
package com.sydetro.app.callback;

import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.util.bizapi.Handler;
import com.sydetro.app.util.bizapi.ds.ReqNull;
import com.sydetro.app.util.bizapi.ds.ResSignalingKey;

public class SignalingKeyRequest {
    private ApiCaller api;

    public SignalingKeyRequest(final SignalingKeyListener listener, ErrorHandler errorHandler) {
        this.api = new ApiCaller(new Handler() {
            @Override
            public void data(Object res) {
                ResSignalingKey resSignalingKey = (ResSignalingKey) res;
                listener.onSignalingKey(resSignalingKey);
            }
        }, errorHandler);
    }

    public void fetchSignalingKey() {
        // No parameters are needed, so every call sends a fresh ReqNull.
        api.call("misc_get_agora_signaling_key", new ReqNull(), ResSignalingKey.class);
    }
}
