package com.sydetro.app.util.agora;

import com.sydetro.app.util.packetmanager.BinarySender;
import com.sydetro.app.util.packetmanager.PacketManager;
import com.sydetro.app.util.packetmanager.TextSender;

import io.agora.AgoraAPI;
import io.agora.AgoraAPIOnlySignal;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/**
 * Voice and signaling for one live board. The config's user joins the voice channel with the
 * channel key and logs in to signaling with the signaling key, then joins the same channel there.
 * Every fragment of the PacketManager goes out on both: as data-stream bytes and as channel text.
 * PacketManager keeps its packets queued until both senders are set, so each sender is set once its
 * channel is joined. Peers joining, leaving and muting, and errors, go to the config's listener.
 */
public class AgoraEngine {
    private final AgoraConfig config;
    private final PacketManager packetManager;
    private RtcEngine rtcEngine;
    private AgoraAPIOnlySignal signal;
    private int streamId;
    private boolean started;

    public AgoraEngine(AgoraConfig config) {
        this.config = config;
        this.packetManager = new PacketManager(config.getUserId());
    }

    /**
     * @return 0 when both joins have started (their outcome comes to the listener), else the
     * engine's error code
     */
    public int initialize() {
        try {
            rtcEngine = RtcEngine.create(config.getContext(), config.getAppId(), new RtcHandler());
        } catch (Exception e) {
            return -1;
        }
        int code = rtcEngine.joinChannel(config.getChannelSign(), config.getChannel(), null, config.getChannelAccount());
        if (code != 0) {
            rtcEngine.destroy();
            return code;
        }
        signal = AgoraAPIOnlySignal.getInstance(config.getContext(), config.getAppId());
        signal.callbackSet(new SignalHandler());
        signal.login(config.getAppId(), config.getSignalingAccount(), config.getSignalingSign(), 0, null);
        packetManager.start();
        started = true;
        return 0;
    }

    public PacketManager getMessageBus() {
        return packetManager;
    }

    /**
     * @param muted true stops sending the own microphone
     */
    public int setMuted(boolean muted) {
        return rtcEngine.muteLocalAudioStream(muted);
    }

    public void destroy() {
        if (started) {
            packetManager.stop();
        }
        if (signal != null) {
            signal.channelLeave(config.getChannel());
            signal.logout();
        }
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            rtcEngine.destroy();
        }
    }

    private class RtcHandler extends IRtcEngineEventHandler {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            streamId = rtcEngine.createDataStream(true, true);
            packetManager.setBinarySender(new BinarySender() {
                @Override
                public void send(String index, byte[] pkt) {
                    rtcEngine.sendStreamMessage(streamId, pkt);
                }
            });
            // The own join is reported like a peer's, so the own badge turns online too.
            config.getListener().onUserJoined(uid);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            config.getListener().onUserJoined(uid);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            config.getListener().onUserOffline(uid);
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            config.getListener().onUserMuteAudio(uid, muted);
        }

        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {
            packetManager.receiveBytes(data);
        }

        @Override
        public void onError(int err) {
            config.getListener().onError(err, "voice channel error");
        }
    }

    private class SignalHandler extends AgoraAPI.CallBack {
        @Override
        public void onLoginSuccess(int uid, int fd) {
            signal.channelJoin(config.getChannel());
        }

        @Override
        public void onLoginFailed(int ecode) {
            config.getListener().onError(ecode, "signaling login failed");
        }

        @Override
        public void onChannelJoined(String channelID) {
            packetManager.setTextSender(new TextSender() {
                @Override
                public void send(String index, String base64) {
                    signal.messageChannelSend(config.getChannel(), base64, index);
                }
            });
        }

        @Override
        public void onChannelJoinFailed(String channelID, int ecode) {
            config.getListener().onError(ecode, "signaling channel join failed");
        }

        @Override
        public void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
            packetManager.receiveText(msg);
        }

        @Override
        public void onError(String name, int ecode, String desc) {
            config.getListener().onError(ecode, desc);
        }
    }
}
