package com.sydetro.app.callback;

import com.sydetro.app.util.bizapi.ds.ResSignalingKey;

/**
 * Receives the signaling key returned by the key request.
 */
public interface SignalingKeyListener {
    void onSignalingKey(ResSignalingKey resSignalingKey);
}
