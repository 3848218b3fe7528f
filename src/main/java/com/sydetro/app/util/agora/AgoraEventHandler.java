package com.sydetro.app.util.agora;

/**
 * 配置监听器
 */
public interface AgoraEventHandler {
    void onUserJoined(int status);

    void onUserOffline(int errCode);

    void onUserVideoStateChanged(int flag, boolean value);

    void onRemoteMessage(int altas, String message);
}
