package com.sydetro.app.util.config;

import android.content.Context;

/**
 * 配置构造类
 */
public class ConfigBuilder {
    private String title = "";
    private Context context = null;
    private int mode = 0;
    private String url = "";
    private int code = 0;
    private String message = "";
    private String key = "";
    private String value = "";
    private ConfigListener listener = new NoOpListener();

    public ConfigBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ConfigBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public ConfigBuilder setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public ConfigBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public ConfigBuilder setCodeMessage(int code, String message) {
        this.code = code;
        this.message = message;
        return this;
    }

    public ConfigBuilder setKeyValue(String key, String value) {
        this.key = key;
        this.value = value;
        return this;
    }

    public ConfigBuilder setListener(ConfigListener listener) {
        this.listener = listener;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Context getContext() {
        return context;
    }

    public int getMode() {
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

    public ConfigListener getListener() {
        return listener;
    }
}
