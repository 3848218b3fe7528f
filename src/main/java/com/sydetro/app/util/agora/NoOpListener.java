package com.sydetro.app.util.agora;

/**
 * 空操作监听
 */
class NoOpListener implements AgoraEventHandler {
    @Override
    public void onUserJoined(int uid) {
    }

    @Override
    public void onUserOffline(int uid) {
    }

    @Override
    public void onUserVideoStateChanged(int uid, boolean muted) {
    }

    @Override
    public void onRemoteMessage(int code, String message) {
    }
}
