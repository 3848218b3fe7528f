// Part of the stand-in server (see StandInServer): the live relay that stands in for Agora's voice and signaling
// services (clients: io.agora.rtc.RtcEngine, io.agora.AgoraAPIOnlySignal via io.agora.relay.RelayLink), and the two
// API methods issuing its keys. No sound is carried: a channel relays its members' presence, microphone mute state,
// data-stream bytes (voice members, kind rtc) and channel text (signaling members, kind sig).
package com.sydetro.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Protocol (channel names URL-encoded in the path):
 * <ul>
 * <li>GET /relay/login?app=&account=&key= : checks a signaling key; 200 {"uid"} or 403 {code, message}.</li>
 * <li>GET /relay/&lt;channel&gt;/events?kind=rtc&amp;uid=&amp;app=&amp;key=&lt;channel key&gt; or
 * ?kind=sig&amp;account=&amp;app=&amp;key=&lt;signaling key&gt; : joins; refused with 403 {code, message}, else a
 * chunked 200 of JSON lines: {"ev":"welcome","member","uid"} first, then for rtc members {"ev":"joined","uid"},
 * {"ev":"offline","uid","reason"} (0 left, 1 dropped), {"ev":"mute","uid","muted"}, {"ev":"data","uid","stream",
 * "b64"}; for sig members {"ev":"text","uid","account","msg"}; and {"ev":"ping"} after 10 s of silence. A member
 * joining again under the same uid and kind replaces its old connection.</li>
 * <li>POST /relay/&lt;channel&gt;/send?member= with {"type":"data","stream","b64"} or {"type":"mute","muted"} (rtc),
 * {"type":"text","msg"} (sig), {"type":"leave"}: relayed to the channel's other members of the kind;
 * 200 {code 0}, 404 for an unknown member, 400 for a type of the other kind.</li>
 * </ul>
 * Join codes: 2 bad request, 101 wrong app id, 109 key expired, 110 invalid key, 15 signaling member without a
 * channel key for the channel. Keys are "expiry:hex(HMAC-SHA256)" over the app id, the channel (channel keys) and the
 * account, with a secret of this server run; the app id is sydetro.agora.appid (default the app's placeholder).
 * <p>A server-side participant (e.g. a board keeper) attaches with {@link #addWatcher} or {@link #channel}: its
 * {@link FrameListener} gets every frame the clients send, and it sends with {@link Channel#sendData} /
 * {@link Channel#sendText} under a uid of its own.
 */
public class LiveRelay {
    public static final String APP_ID = System.getProperty("sydetro.agora.appid", "YOUR_APP_ID");
    static final long KEY_LIFETIME = 24 * 60 * 60;
    static final long PING_SECONDS = 10;

    /** Hook of a server-side participant on one channel; called in the order the relay takes the frames. */
    public interface FrameListener {
        default void onJoined(int uid) {
        }

        default void onOffline(int uid) {
        }

        /** Data-stream bytes a voice member sent. */
        void onData(int uid, byte[] data);

        /** Channel text a signaling member sent. */
        void onText(int uid, String text);
    }

    /** Told of every channel, the existing ones when added and each new one when first used. */
    public interface ChannelWatcher {
        void onChannel(Channel channel);
    }

    private final Store store;
    private final byte[] secret = new byte[32];
    private final Map<String, Channel> channels = new HashMap<>();
    private final Map<String, Member> members = new HashMap<>();
    // channel -> uids that were issued a channel key for it
    private final Map<String, List<Integer>> grants = new HashMap<>();
    private final List<ChannelWatcher> watchers = new CopyOnWriteArrayList<>();

    private LiveRelay(Store store) {
        this.store = store;
        synchronized (store) {
            store.random.nextBytes(secret);
        }
    }

    public static LiveRelay register(StandInServer server) {
        LiveRelay relay = new LiveRelay(server.store());
        server.route("/relay/", relay::handle);
        server.api("misc_get_agora_channel_key", relay::channelKey);
        server.api("misc_get_agora_signaling_key", (caller, req) -> {
            JsonObject key = new JsonObject();
            key.addProperty("account", String.valueOf(caller.uid));
            key.addProperty("sign", relay.sign("signaling", String.valueOf(caller.uid), Store.now() + KEY_LIFETIME));
            return key;
        });
        return relay;
    }

    public void addWatcher(ChannelWatcher watcher) {
        List<Channel> existing;
        synchronized (this) {
            watchers.add(watcher);
            existing = new ArrayList<>(channels.values());
        }
        for (Channel channel : existing) {
            watcher.onChannel(channel);
        }
    }

    /** The channel of that name, created (and shown to the watchers) when new. */
    public Channel channel(String name) {
        Channel channel;
        synchronized (this) {
            channel = channels.get(name);
            if (channel != null) {
                return channel;
            }
            channel = new Channel(name);
            channels.put(name, channel);
        }
        for (ChannelWatcher watcher : watchers) {
            watcher.onChannel(channel);
        }
        return channel;
    }

    // {value: channel}: the caller takes part in the channel's lesson (-15), which is in class (-11)
    private Object channelKey(Caller caller, JsonObject req) throws ApiException {
        String name = StandInServer.string(req, "value");
        JsonObject lesson = null;
        for (JsonObject l : store.lessons.values()) {
            JsonObject session = l.getAsJsonObject("session");
            if (name != null && session != null && name.equals(StandInServer.string(session, "channel"))) {
                lesson = l;
            }
        }
        if (lesson == null) {
            throw new ApiException(-8, "no lesson has this channel");
        }
        if (!store.takesPart(lesson, caller.uid)) {
            throw new ApiException(-15, "not a lesson of this user");
        }
        long now = Store.now();
        int status = store.status(lesson, now);
        if (status != 3 && !(status == 2 && (store.flag(lesson, now) & 1) != 0)) {
            throw new ApiException(-11, "the lesson is not in class");
        }
        synchronized (this) {
            List<Integer> uids = grants.computeIfAbsent(name, k -> new ArrayList<>());
            if (!uids.contains(caller.uid)) {
                uids.add(caller.uid);
            }
        }
        JsonObject key = new JsonObject();
        key.addProperty("account", caller.uid);
        key.addProperty("sign", sign("channel", name + "|" + caller.uid, now + KEY_LIFETIME));
        return key;
    }

    private String sign(String use, String subject, long expiry) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            byte[] digest = mac.doFinal((use + "|" + APP_ID + "|" + subject + "|" + expiry).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(expiry + ":");
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // 0 when key signs subject for this app and has not expired, else the join code
    private int check(String app, String key, String use, String subject) {
        if (!APP_ID.equals(app)) {
            return 101;
        }
        int colon = key == null ? -1 : key.indexOf(':');
        long expiry;
        try {
            expiry = Long.parseLong(key.substring(0, colon));
        } catch (RuntimeException e) {
            return 110;
        }
        if (!MessageDigest.isEqual(sign(use, subject, expiry).getBytes(StandardCharsets.UTF_8),
                key.getBytes(StandardCharsets.UTF_8))) {
            return 110;
        }
        return Store.now() < expiry ? 0 : 109;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath().substring("/relay/".length());
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            int slash = path.lastIndexOf('/');
            if (path.equals("login") && "GET".equals(exchange.getRequestMethod())) {
                login(exchange, query);
            } else if (slash > 0 && path.substring(slash).equals("/events") && "GET".equals(exchange.getRequestMethod())) {
                events(exchange, URLDecoder.decode(path.substring(0, slash), "UTF-8"), query);
            } else if (slash > 0 && path.substring(slash).equals("/send") && "POST".equals(exchange.getRequestMethod())) {
                send(exchange, URLDecoder.decode(path.substring(0, slash), "UTF-8"), query.get("member"));
            } else {
                reply(exchange, 404, 2, "no such relay endpoint");
            }
        } finally {
            exchange.close();
        }
    }

    private void login(HttpExchange exchange, Map<String, String> query) throws IOException {
        String account = query.get("account");
        int code = check(query.get("app"), query.get("key"), "signaling", account);
        if (code != 0) {
            reply(exchange, 403, code, "signaling key refused");
            return;
        }
        JsonObject ok = new JsonObject();
        ok.addProperty("uid", Integer.parseInt(account));
        write(exchange, 200, ok);
    }

    private void events(HttpExchange exchange, String name, Map<String, String> query) throws IOException {
        String kind = query.get("kind");
        int uid;
        String account;
        int code;
        try {
            if ("rtc".equals(kind)) {
                uid = Integer.parseInt(query.get("uid"));
                account = String.valueOf(uid);
                code = check(query.get("app"), query.get("key"), "channel", name + "|" + uid);
            } else if ("sig".equals(kind)) {
                account = query.get("account");
                code = check(query.get("app"), query.get("key"), "signaling", account);
                uid = Integer.parseInt(account);
                synchronized (this) {
                    List<Integer> uids = grants.get(name);
                    if (code == 0 && (uids == null || !uids.contains(uid))) {
                        code = 15;
                    }
                }
            } else {
                throw new NumberFormatException("kind");
            }
        } catch (NumberFormatException e) {
            reply(exchange, 403, 2, "kind, uid or account missing");
            return;
        }
        if (code != 0) {
            reply(exchange, 403, code, "channel key refused");
            return;
        }
        Member member = channel(name).join(kind, uid, account);
        exchange.getResponseHeaders().set("Content-Type", "application/x-ndjson; charset=utf-8");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        try {
            while (true) {
                String line = member.queue.poll(PING_SECONDS, TimeUnit.SECONDS);
                if (line == Member.END) {
                    break;
                }
                out.write(((line == null ? "{\"ev\":\"ping\"}" : line) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            member.channel.leave(member, 1);
        }
    }

    private void send(HttpExchange exchange, String name, String id) throws IOException {
        JsonObject frame;
        try {
            frame = JsonParser.parseString(new String(StandInServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (RuntimeException e) {
            reply(exchange, 400, 2, "frame is not a JSON object");
            return;
        }
        Member member;
        synchronized (this) {
            member = id == null ? null : members.get(id);
        }
        if (member == null || !member.channel.name.equals(name)) {
            reply(exchange, 404, 2, "not a member of this channel");
            return;
        }
        String type = StandInServer.string(frame, "type");
        boolean rtc = member.kind.equals("rtc");
        try {
            if ("leave".equals(type)) {
                member.channel.leave(member, 0);
            } else if ("data".equals(type) && rtc) {
                member.channel.data(member.uid, frame.get("stream").getAsInt(),
                        Base64.getDecoder().decode(frame.get("b64").getAsString()), true);
            } else if ("mute".equals(type) && rtc) {
                member.channel.mute(member, frame.get("muted").getAsBoolean());
            } else if ("text".equals(type) && !rtc) {
                member.channel.text(member.uid, member.account, frame.get("msg").getAsString(), true);
            } else {
                reply(exchange, 400, 2, "no frame type " + type + " for a " + member.kind + " member");
                return;
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, 2, "bad frame: " + e);
            return;
        }
        reply(exchange, 200, 0, "ok");
    }

    private static void reply(HttpExchange exchange, int status, int code, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        write(exchange, status, body);
    }

    private static void write(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> result = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return result;
    }

    private static final class Member {
        static final String END = new String("end");

        final String id;
        final Channel channel;
        final String kind;
        final int uid;
        final String account;
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        boolean muted;

        Member(String id, Channel channel, String kind, int uid, String account) {
            this.id = id;
            this.channel = channel;
            this.kind = kind;
            this.uid = uid;
            this.account = account;
        }

        void event(String ev, Object... pairs) {
            JsonObject e = new JsonObject();
            e.addProperty("ev", ev);
            for (int i = 0; i < pairs.length; i += 2) {
                Object v = pairs[i + 1];
                if (v instanceof Number) {
                    e.addProperty((String) pairs[i], (Number) v);
                } else if (v instanceof Boolean) {
                    e.addProperty((String) pairs[i], (Boolean) v);
                } else {
                    e.addProperty((String) pairs[i], (String) v);
                }
            }
            queue.offer(e.toString());
        }
    }

    /** One channel: its members in join order and the server-side listeners. */
    public final class Channel {
        private final String name;
        private final Map<String, Member> joined = new LinkedHashMap<>();
        private final List<FrameListener> listeners = new CopyOnWriteArrayList<>();

        private Channel(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void addListener(FrameListener listener) {
            listeners.add(listener);
        }

        public void removeListener(FrameListener listener) {
            listeners.remove(listener);
        }

        /** Uids of the voice members present, in join order. */
        public synchronized List<Integer> getUsers() {
            List<Integer> uids = new ArrayList<>();
            for (Member m : joined.values()) {
                if (m.kind.equals("rtc")) {
                    uids.add(m.uid);
                }
            }
            return uids;
        }

        /** Sends data-stream bytes from fromUid to every voice member except fromUid. */
        public synchronized void sendData(int fromUid, byte[] data) {
            data(fromUid, 1, data, false);
        }

        /** Sends channel text from fromUid (account = the uid) to every signaling member except fromUid. */
        public synchronized void sendText(int fromUid, String text) {
            text(fromUid, String.valueOf(fromUid), text, false);
        }

        synchronized Member join(String kind, int uid, String account) {
            for (Member old : new ArrayList<>(joined.values())) {
                if (old.kind.equals(kind) && old.uid == uid) {
                    drop(old);
                }
            }
            String id;
            synchronized (store) {
                id = store.newId();
            }
            Member member = new Member(id, this, kind, uid, account);
            member.event("welcome", "member", id, "uid", uid);
            if (kind.equals("rtc")) {
                for (Member other : joined.values()) {
                    if (other.kind.equals("rtc")) {
                        member.event("joined", "uid", other.uid);
                        if (other.muted) {
                            member.event("mute", "uid", other.uid, "muted", true);
                        }
                        other.event("joined", "uid", uid);
                    }
                }
            }
            joined.put(id, member);
            synchronized (LiveRelay.this) {
                members.put(id, member);
            }
            if (kind.equals("rtc")) {
                for (FrameListener listener : listeners) {
                    listener.onJoined(uid);
                }
            }
            return member;
        }

        synchronized void leave(Member member, int reason) {
            if (!joined.containsKey(member.id)) {
                return;
            }
            drop(member);
            if (member.kind.equals("rtc")) {
                for (Member other : joined.values()) {
                    if (other.kind.equals("rtc")) {
                        other.event("offline", "uid", member.uid, "reason", reason);
                    }
                }
                for (FrameListener listener : listeners) {
                    listener.onOffline(member.uid);
                }
            }
        }

        private void drop(Member member) {
            joined.remove(member.id);
            synchronized (LiveRelay.this) {
                members.remove(member.id);
            }
            member.queue.offer(Member.END);
        }

        synchronized void mute(Member member, boolean muted) {
            member.muted = muted;
            for (Member other : joined.values()) {
                if (other != member && other.kind.equals("rtc")) {
                    other.event("mute", "uid", member.uid, "muted", muted);
                }
            }
        }

        // frames of a server-side participant (fromClient false) are not handed back to the listeners
        synchronized void data(int fromUid, int stream, byte[] data, boolean fromClient) {
            String b64 = Base64.getEncoder().encodeToString(data);
            for (Member other : joined.values()) {
                if (other.uid != fromUid && other.kind.equals("rtc")) {
                    other.event("data", "uid", fromUid, "stream", stream, "b64", b64);
                }
            }
            if (fromClient) {
                for (FrameListener listener : listeners) {
                    listener.onData(fromUid, data);
                }
            }
        }

        synchronized void text(int fromUid, String account, String text, boolean fromClient) {
            for (Member other : joined.values()) {
                if (other.uid != fromUid && other.kind.equals("sig")) {
                    other.event("text", "uid", fromUid, "account", account, "msg", text);
                }
            }
            if (fromClient) {
                for (FrameListener listener : listeners) {
                    listener.onText(fromUid, text);
                }
            }
        }
    }
}
