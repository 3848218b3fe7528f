/*
 * Requests a key for the channel named at construction and hands the ResChannelKey reply to the
 * listener. Errors go to the given ErrorHandler.
 */
package com.sydetro.app.callback;

import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.util.bizapi.Handler;
import com.sydetro.app.util.bizapi.ds.ReqValue;
import com.sydetro.app.util.bizapi.ds.ResChannelKey;

public class ChannelKeyRequest {
    private String channel;
    private ApiCaller api;

    public ChannelKeyRequest(String channel, final ChannelKeyListener listener, ErrorHandler errorHandler) {
        this.channel = channel;
        this.api = new ApiCaller(new Handler() {
            @Override
            public void data(Object res) {
                ResChannelKey resChannelKey = (ResChannelKey) res;

                listener.onChannelKey(resChannelKey);
            }
        }, errorHandler);
    }

    public void fetchChannelKey() {
        // The channel name is wrapped in ReqValue, and repeated calls reuse the same channel.
        api.call("misc_get_agora_channel_key", new ReqValue(channel), ResChannelKey.class);
    }
}
