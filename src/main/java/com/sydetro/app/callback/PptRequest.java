/*
 * Fetches one PPT by the id given at construction and passes the ResPPT reply to the listener.
 * Failures go to the given ErrorHandler.
 */
package com.sydetro.app.callback;

import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.util.bizapi.Handler;
import com.sydetro.app.util.bizapi.ds.ReqID;
import com.sydetro.app.util.bizapi.ds.ResPPT;

public class PptRequest {
    private String pptId;
    private ApiCaller api;

    public PptRequest(String pptId, final PptListener listener, ErrorHandler errorHandler) {
        this.pptId = pptId;

        this.api = new ApiCaller(new Handler() {
            @Override
            public void data(Object res) {
                ResPPT resPPT = (ResPPT) res;
                listener.onPpt(resPPT);
            }
        }, errorHandler);
    }

    public void fetchPpt() {
        // The id is wrapped in ReqID, so each call asks for the same PPT.
        api.call("ppt_get_ppt", new ReqID(pptId), ResPPT.class);
    }
}
