package com.sydetro.app.util.agora;

/**
 * 配置监听器
 */
public interface AgoraEventHandler {
    void onUserJoined(int uid);

    void onUserOffline(int uid);

    void onUserVideoStateChanged(int uid, boolean muted);

    void onRemoteMessage(int code, String message);
}
