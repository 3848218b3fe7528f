// Stand-in for the Agora voice SDK's engine (io.agora.rtc.RtcEngine): a voice and data client of the live relay in
// the stand-in server (see io.agora.relay.RelayLink). No sound is captured or played; the channel carries the
// members' presence, their microphone mute state and data-stream bytes. Unlike the SDK, create gives a new engine
// each call and destroy is per engine, so several clients can share one process (tests).
package io.agora.rtc;

import android.content.Context;

import com.google.gson.JsonObject;

import io.agora.relay.RelayLink;

import java.io.IOException;
import java.util.Base64;

public class RtcEngine {
    private final String appId;
    private final IRtcEngineEventHandler handler;
    private RelayLink link;
    private boolean muted;
    private int streams;

    private RtcEngine(String appId, IRtcEngineEventHandler handler) {
        this.appId = appId;
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (appId == null || appId.isEmpty() || handler == null) {
            throw new IllegalArgumentException("appId and handler are required");
        }
        return new RtcEngine(appId, handler);
    }

    /**
     * Joins at once in the background; the outcome comes as onJoinChannelSuccess or onError.
     * @return 0, or -2 for a missing argument or server address, -5 when already joined
     */
    public synchronized int joinChannel(String channelKey, String channelName, String optionalInfo, int optionalUid) {
        if (link != null) {
            return -5;
        }
        if (channelName == null || channelName.isEmpty() || channelKey == null) {
            return -2;
        }
        try {
            link = new RelayLink(channelName, RelayLink.param("kind", "rtc") + "&" + RelayLink.param("uid", optionalUid)
                    + "&" + RelayLink.param("app", appId) + "&" + RelayLink.param("key", channelKey),
                    new Events(channelName));
        } catch (IOException e) {
            return -2;
        }
        link.open();
        return 0;
    }

    public synchronized int leaveChannel() {
        if (link != null) {
            link.close();
            link = null;
        }
        return 0;
    }

    public synchronized int muteLocalAudioStream(boolean muted) {
        this.muted = muted;
        if (link != null && link.isJoined()) {
            JsonObject frame = new JsonObject();
            frame.addProperty("type", "mute");
            frame.addProperty("muted", muted);
            return link.send(frame) ? 0 : -1;
        }
        return 0;
    }

    /** @return a stream id (> 0), or -1 when not in a channel */
    public synchronized int createDataStream(boolean reliable, boolean ordered) {
        return link != null && link.isJoined() ? ++streams : -1;
    }

    /** @return 0 when the relay took the bytes, else -1 */
    public int sendStreamMessage(int streamId, byte[] message) {
        RelayLink current;
        synchronized (this) {
            current = link;
        }
        if (current == null || streamId <= 0 || streamId > streams) {
            return -1;
        }
        JsonObject frame = new JsonObject();
        frame.addProperty("type", "data");
        frame.addProperty("stream", streamId);
        frame.addProperty("b64", Base64.getEncoder().encodeToString(message));
        return current.send(frame) ? 0 : -1;
    }

    public void destroy() {
        leaveChannel();
    }

    private class Events implements RelayLink.Events {
        private final String channel;
        private final long start = System.currentTimeMillis();

        Events(String channel) {
            this.channel = channel;
        }

        @Override
        public void onEvent(JsonObject ev) {
            int elapsed = (int) (System.currentTimeMillis() - start);
            String type = ev.get("ev").getAsString();
            if ("welcome".equals(type)) {
                synchronized (RtcEngine.this) {
                    if (muted) {
                        // A mute set before the join reached the relay.
                        muteLocalAudioStream(true);
                    }
                }
                handler.onJoinChannelSuccess(channel, ev.get("uid").getAsInt(), elapsed);
            } else if ("joined".equals(type)) {
                handler.onUserJoined(ev.get("uid").getAsInt(), elapsed);
            } else if ("offline".equals(type)) {
                handler.onUserOffline(ev.get("uid").getAsInt(), ev.get("reason").getAsInt());
            } else if ("mute".equals(type)) {
                handler.onUserMuteAudio(ev.get("uid").getAsInt(), ev.get("muted").getAsBoolean());
            } else if ("data".equals(type)) {
                handler.onStreamMessage(ev.get("uid").getAsInt(), ev.get("stream").getAsInt(),
                        Base64.getDecoder().decode(ev.get("b64").getAsString()));
            }
        }

        @Override
        public void onFailure(int code, String message) {
            handler.onError(code);
        }
    }
}
