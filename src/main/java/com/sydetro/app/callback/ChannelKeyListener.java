/*
 * Receives the channel key returned for a requested channel.
 */
package com.sydetro.app.callback;

import com.sydetro.app.util.bizapi.ds.ResChannelKey;

public interface ChannelKeyListener {
    void onChannelKey(ResChannelKey resChannelKey);
}
