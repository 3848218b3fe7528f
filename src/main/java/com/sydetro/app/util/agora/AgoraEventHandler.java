/*
 * Callbacks for a user joining, going offline or muting audio, and for errors given as a code and
 * a text.
 */
package com.sydetro.app.util.agora;

/**
 * 配置监听器
 */
public interface AgoraEventHandler {
    void onUserJoined(int uid);

    void onUserOffline(int uid);

    void onUserMuteAudio(int uid, boolean muted);

    void onError(int code, String message);
}
