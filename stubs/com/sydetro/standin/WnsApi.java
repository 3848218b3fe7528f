// Part of the stand-in server (see StandInServer): the WNS endpoints the app's own WNS layer sends to
// (app.dispatch.RequestDispatcher): tickets, bind, push register, heartbeat, logout and transferred commands.
package com.sydetro.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * POST /wns/&lt;command&gt;, always answered by HTTP 200 {code, message, data} as /api is.
 * <ul>
 * <li>wnscloud.ticket {uid}: a new ticket for a known uid (-8 unknown); data {uid, ticket}. A ticket is a session
 * of the store (the uid's transferred commands run in it) and stays valid until it is logged out.</li>
 * <li>The other wnscloud.* commands need a valid ticket as Authorization (-4), and act for its uid:
 * wnscloud.bind {bind_uid} binds a non-empty bind_uid (-10) to the uid, wnscloud.unbind drops it (-8 none);
 * wnscloud.push.register {ack, scene, bind_uid, device_id, push_flags} registers the device with a new push token
 * when ack, else drops the registration, data a QmfDownstream whose f is {"b": token} or empty;
 * wnscloud.heartbeat {background} keeps whether the uid's app is in the background; wnscloud.logout drops this
 * ticket. Others: -3.</li>
 * <li>Any other command is an app command, run by the handler of /api/&lt;command&gt; with the body as its request
 * and the ticket as its session; data a QmfDownstream {a: X-Wns-Seq, b: the server's answer number, c: 0, d: code,
 * f: data as UTF-8 JSON (none for null), h: message, i: uid (0 without a valid ticket)}. X-Wns-Background is kept
 * as a heartbeat's.</li>
 * </ul>
 */
class WnsApi {
    private static final Gson GSON = new Gson();

    private final StandInServer server;
    private final Store store;
    private final Set<String> tickets = new HashSet<>();
    private final Map<Integer, String> binds = new HashMap<>();
    private final Map<Integer, JsonObject> pushes = new HashMap<>();
    private final Map<Integer, Boolean> background = new HashMap<>();
    private long answers;

    private WnsApi(StandInServer server) {
        this.server = server;
        this.store = server.store();
    }

    static void register(StandInServer server) {
        server.route("/wns/", new WnsApi(server)::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String command = exchange.getRequestURI().getPath().substring("/wns/".length());
        byte[] body = StandInServer.readAll(exchange.getRequestBody());
        String ticket = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject reply;
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply = reply(-3, "no such method: " + exchange.getRequestMethod() + " " + command, JsonNull.INSTANCE);
        } else if (command.startsWith("wnscloud.")) {
            reply = wns(command, ticket, body);
        } else {
            reply = transfer(command, ticket, body, exchange.getRequestHeaders().getFirst("X-Wns-Seq"),
                    exchange.getRequestHeaders().getFirst("X-Wns-Background"));
        }
        StandInServer.send(exchange, reply);
    }

    private JsonObject wns(String command, String ticket, byte[] body) {
        try {
            JsonObject req = StandInServer.request(body);
            synchronized (store) {
                return reply(0, "ok", call(command, ticket, req));
            }
        } catch (ApiException e) {
            return reply(e.code, e.getMessage(), JsonNull.INSTANCE);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return reply(-1, e.toString(), JsonNull.INSTANCE);
        }
    }

    private JsonElement call(String command, String ticket, JsonObject req) throws ApiException {
        if (command.equals("wnscloud.ticket")) {
            JsonElement uid = StandInServer.opt(req, "uid");
            if (uid == null || !store.users.containsKey(uid.getAsInt())) {
                throw new ApiException(-8, "no such user: " + uid);
            }
            String issued = store.newId();
            tickets.add(issued);
            store.sessions.put(issued, uid.getAsInt());
            JsonObject result = new JsonObject();
            result.addProperty("uid", uid.getAsInt());
            result.addProperty("ticket", issued);
            return result;
        }
        Caller caller = store.caller(ticket);
        if (caller == null || !tickets.contains(ticket)) {
            throw new ApiException(-4, "no valid ticket");
        }
        switch (command) {
            case "wnscloud.bind":
                String bindUid = StandInServer.string(req, "bind_uid");
                if (bindUid == null || bindUid.isEmpty()) {
                    throw new ApiException(-10, "bind_uid must not be empty");
                }
                binds.put(caller.uid, bindUid);
                return JsonNull.INSTANCE;
            case "wnscloud.unbind":
                if (binds.remove(caller.uid) == null) {
                    throw new ApiException(-8, "nothing bound");
                }
                return JsonNull.INSTANCE;
            case "wnscloud.push.register":
                JsonElement push = JsonNull.INSTANCE;
                if (req.has("ack") && req.get("ack").getAsBoolean()) {
                    JsonObject registration = req.deepCopy();
                    registration.addProperty("token", store.newId());
                    pushes.put(caller.uid, registration);
                    JsonObject rsp = new JsonObject();
                    rsp.addProperty("b", registration.get("token").getAsString());
                    push = rsp;
                } else {
                    pushes.remove(caller.uid);
                }
                return downstream(0, caller.uid, 0, "ok", push);
            case "wnscloud.heartbeat":
                background.put(caller.uid, req.has("background") && req.get("background").getAsBoolean());
                return JsonNull.INSTANCE;
            case "wnscloud.logout":
                tickets.remove(ticket);
                store.sessions.remove(ticket);
                return JsonNull.INSTANCE;
        }
        throw new ApiException(-3, "no such command: " + command);
    }

    private JsonObject transfer(String command, String ticket, byte[] body, String seq, String inBackground) {
        JsonObject answer = server.answer(command, "POST", body, ticket);
        synchronized (store) {
            Caller caller = store.caller(ticket);
            if (caller != null && inBackground != null) {
                background.put(caller.uid, Boolean.parseBoolean(inBackground));
            }
            int key;
            try {
                key = seq == null ? 0 : Integer.parseInt(seq);
            } catch (NumberFormatException e) {
                key = 0;
            }
            return reply(0, "ok", downstream(key, caller == null ? 0 : caller.uid, answer.get("code").getAsInt(),
                    answer.get("message").getAsString(), answer.get("data")));
        }
    }

    // a QmfDownstream of the answer: code, message and data (JSON null for none) of the command
    private JsonObject downstream(int seq, int uid, int code, String message, JsonElement data) {
        JsonObject qmf = new JsonObject();
        qmf.addProperty("a", seq);
        qmf.addProperty("b", ++answers);
        qmf.addProperty("c", 0);
        qmf.addProperty("d", code);
        qmf.add("f", data.isJsonNull() ? JsonNull.INSTANCE : GSON.toJsonTree(data.toString().getBytes(StandardCharsets.UTF_8)));
        qmf.addProperty("h", message);
        qmf.addProperty("i", uid);
        return qmf;
    }

    private static JsonObject reply(int code, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        reply.add("data", data);
        return reply;
    }
}
