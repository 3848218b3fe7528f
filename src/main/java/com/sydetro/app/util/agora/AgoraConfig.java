package com.sydetro.app.util.agora;

import android.content.Context;

/**
 * 配置构造类
 */
public class AgoraConfig {
    private String title = "";
    private Context context = null;
    private int mode = 0;
    private String url = "";
    private int code = 0;
    private String message = "";
    private String key = "";
    private String value = "";
    private AgoraEventHandler listener = new NoOpListener();

    public AgoraConfig setId(String title) {
        this.title = title;
        return this;
    }

    public AgoraConfig setContext(Context context) {
        this.context = context;
        return this;
    }

    public AgoraConfig setId(int mode) {
        this.mode = mode;
        return this;
    }

    public AgoraConfig setChannel(String url) {
        this.url = url;
        return this;
    }

    public AgoraConfig addCredentials(int code, String message) {
        this.code = code;
        this.message = message;
        return this;
    }

    public AgoraConfig addCredentials(String key, String value) {
        this.key = key;
        this.value = value;
        return this;
    }

    public AgoraConfig setListener(AgoraEventHandler listener) {
        this.listener = listener;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Context getContext() {
        return context;
    }

    public int getUserId() {
        return mode;
    }

    public String getUrl() {
        return url;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public AgoraEventHandler getListener() {
        return listener;
    }
}
