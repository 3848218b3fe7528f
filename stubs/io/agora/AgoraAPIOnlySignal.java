// Stand-in for the Agora signaling SDK (io.agora.AgoraAPIOnlySignal): a text client of the live relay in the
// stand-in server (see io.agora.relay.RelayLink). login checks the signaling key at GET /relay/login; a channel is an
// event stream (kind sig) carrying the members' channel text. Unlike the SDK, getInstance gives a new client each
// call, so several clients can share one process (tests).
package io.agora;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.agora.relay.RelayLink;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AgoraAPIOnlySignal extends AgoraAPI {
    private final String appId;
    private volatile CallBack callBack = new CallBack();
    private String account;
    private String token;
    private int uid;
    private final Map<String, RelayLink> channels = new HashMap<String, RelayLink>();

    private AgoraAPIOnlySignal(String appId) {
        this.appId = appId;
    }

    public static AgoraAPIOnlySignal getInstance(Context context, String appId) {
        return new AgoraAPIOnlySignal(appId);
    }

    @Override
    public void callbackSet(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void login(final String appId, final String account, final String token, int uid, String deviceID) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(RelayLink.serverBase() + "/relay/login?" + RelayLink.param("app", appId) + "&"
                            + RelayLink.param("account", account) + "&" + RelayLink.param("key", token));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(3000);
                    conn.setReadTimeout(3000);
                    int status = conn.getResponseCode();
                    JsonObject reply = JsonParser.parseString(RelayLink.readAll(status == 200 ? conn.getInputStream()
                            : conn.getErrorStream())).getAsJsonObject();
                    if (status != 200) {
                        callBack.onLoginFailed(reply.get("code").getAsInt());
                        return;
                    }
                    int loggedIn;
                    synchronized (AgoraAPIOnlySignal.this) {
                        AgoraAPIOnlySignal.this.account = account;
                        AgoraAPIOnlySignal.this.token = token;
                        AgoraAPIOnlySignal.this.uid = reply.get("uid").getAsInt();
                        loggedIn = AgoraAPIOnlySignal.this.uid;
                    }
                    callBack.onLoginSuccess(loggedIn, 0);
                } catch (IOException | RuntimeException e) {
                    callBack.onLoginFailed(RelayLink.ERR_CONNECTION);
                }
            }
        }, "signal-login").start();
    }

    @Override
    public void logout() {
        synchronized (this) {
            for (RelayLink link : channels.values()) {
                link.close();
            }
            channels.clear();
            account = null;
            token = null;
        }
        callBack.onLogout(0);
    }

    @Override
    public synchronized void channelJoin(final String channelID) {
        if (account == null || channels.containsKey(channelID)) {
            callBack.onChannelJoinFailed(channelID, -2);
            return;
        }
        try {
            final boolean[] joined = new boolean[1];
            RelayLink link = new RelayLink(channelID, RelayLink.param("kind", "sig") + "&" + RelayLink.param("uid", uid)
                    + "&" + RelayLink.param("account", account) + "&" + RelayLink.param("app", appId)
                    + "&" + RelayLink.param("key", token), new RelayLink.Events() {
                @Override
                public void onEvent(JsonObject ev) {
                    String type = ev.get("ev").getAsString();
                    if ("welcome".equals(type)) {
                        joined[0] = true;
                        callBack.onChannelJoined(channelID);
                    } else if ("text".equals(type)) {
                        callBack.onMessageChannelReceive(channelID, ev.get("account").getAsString(),
                                ev.get("uid").getAsInt(), ev.get("msg").getAsString());
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    synchronized (AgoraAPIOnlySignal.this) {
                        channels.remove(channelID);
                    }
                    if (joined[0]) {
                        callBack.onError("channel " + channelID, code, message);
                    } else {
                        callBack.onChannelJoinFailed(channelID, code);
                    }
                }
            });
            channels.put(channelID, link);
            link.open();
        } catch (IOException e) {
            callBack.onChannelJoinFailed(channelID, RelayLink.ERR_CONNECTION);
        }
    }

    @Override
    public void channelLeave(String channelID) {
        RelayLink link;
        synchronized (this) {
            link = channels.remove(channelID);
        }
        if (link != null) {
            link.close();
        }
    }

    @Override
    public void messageChannelSend(String channelID, String msg, String msgID) {
        RelayLink link;
        synchronized (this) {
            link = channels.get(channelID);
        }
        JsonObject frame = new JsonObject();
        frame.addProperty("type", "text");
        frame.addProperty("msg", msg);
        if (link != null) {
            link.send(frame);
        }
    }
}
