/*
 * Gives empty bodies to the join, offline, audio-mute and error callbacks of AgoraEventHandler, so
 * every such event passed to it is dropped.
 */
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
    public void onUserMuteAudio(int uid, boolean muted) {
    }

    @Override
    public void onError(int code, String message) {
    }
}
