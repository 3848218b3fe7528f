package com.sydetro.app.util.agora;

/**
 * 空操作监听
 */
class NoOpListener implements AgoraEventHandler {
    @Override
    public void onUserJoined(int status) {
    }

    @Override
    public void onUserOffline(int errCode) {
    }

    @Override
    public void onUserVideoStateChanged(int flag, boolean value) {
    }

    @Override
    public void onRemoteMessage(int altas, String message) {
    }
}
