package com.sydetro.app.util.config;

/**
 * 空操作监听
 */
class NoOpListener implements ConfigListener {
    @Override
    public void onStatus(int status) {
    }

    @Override
    public void onError(int errCode) {
    }

    @Override
    public void onFlag(int flag, boolean value) {
    }

    @Override
    public void onMessage(int altas, String message) {
    }
}
