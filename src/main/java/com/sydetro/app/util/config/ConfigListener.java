package com.sydetro.app.util.config;

/**
 * 配置监听器
 */
public interface ConfigListener {
    void onStatus(int status);

    void onError(int errCode);

    void onFlag(int flag, boolean value);

    void onMessage(int altas, String message);
}
