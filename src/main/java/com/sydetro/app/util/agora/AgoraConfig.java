/*
 * Fluent builder for a voice session: each setter stores its value and returns this, so calls
 * chain, and the getters hand the values back unchanged. Unset fields keep the defaults below.
 */
package com.sydetro.app.util.agora;

import android.content.Context;

/**
 * 配置构造类
 */
public class AgoraConfig {
    /**
     * Strings default to empty and numbers to 0, so a getter never returns null for a field that
     * was not set.
     */
    private String appId = "";
    /**
     * Stays null until setContext is called.
     */
    private Context context = null;
    private int userId = 0;
    private String channel = "";
    private int channelAccount = 0;
    private String channelSign = "";
    private String signalingAccount = "";
    private String signalingSign = "";
    /**
     * A no-op listener by default, so callbacks can be made before setListener; passing null to
     * setListener replaces it with null.
     */
    private AgoraEventHandler listener = new NoOpListener();

    public AgoraConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public AgoraConfig setContext(Context context) {
        this.context = context;
        return this;
    }

    public AgoraConfig setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    public AgoraConfig setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    /**
     * The account and sign are always set together, so one call cannot leave a new account paired
     * with an old sign.
     */
    public AgoraConfig setChannelKey(int channelAccount, String channelSign) {
        this.channelAccount = channelAccount;
        this.channelSign = channelSign;
        return this;
    }

    public AgoraConfig setSignalingKey(String signalingAccount, String signalingSign) {
        this.signalingAccount = signalingAccount;
        this.signalingSign = signalingSign;
        return this;
    }

    public AgoraConfig setListener(AgoraEventHandler listener) {
        this.listener = listener;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public Context getContext() {
        return context;
    }

    public int getUserId() {
        return userId;
    }

    public String getChannel() {
        return channel;
    }

    public int getChannelAccount() {
        return channelAccount;
    }

    public String getChannelSign() {
        return channelSign;
    }

    public String getSignalingAccount() {
        return signalingAccount;
    }

    public String getSignalingSign() {
        return signalingSign;
    }

    public AgoraEventHandler getListener() {
        return listener;
    }
}
