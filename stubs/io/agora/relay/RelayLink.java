// Part of the stand-in for the Agora SDK (not an SDK class): the connection that RtcEngine and AgoraAPIOnlySignal
// share to reach the live relay of the stand-in server at the sydetro.server setting (loopback host:port).
// open() starts a reader thread on GET /relay/<channel>/events?<query>: a refused join answers non-200 with
// {code, message}; an accepted one streams one JSON event a line, the first {"ev":"welcome","member":id}.
// send(frame) posts a JSON frame to /relay/<channel>/send?member=<id>; close() posts {"type":"leave"} and disconnects.
package io.agora.relay;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class RelayLink {
    public interface Events {
        void onEvent(JsonObject event);

        /** The join was refused (the relay's code) or the connection ended without close(). */
        void onFailure(int code, String message);
    }

    /** Code reported when the relay cannot be reached or the connection drops. */
    public static final int ERR_CONNECTION = 1;

    private final String base;
    private final String query;
    private final Events events;
    private volatile String member;
    private volatile boolean closed;
    private volatile HttpURLConnection stream;

    public RelayLink(String channel, String query, Events events) throws IOException {
        this.base = serverBase() + "/relay/" + URLEncoder.encode(channel, "UTF-8").replace("+", "%20");
        this.query = query;
        this.events = events;
    }

    public static String param(String name, Object value) {
        try {
            return name + "=" + URLEncoder.encode(String.valueOf(value == null ? "" : value), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void open() {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read();
            }
        }, "relay-" + query);
        reader.setDaemon(true);
        reader.start();
    }

    public boolean isJoined() {
        return member != null && !closed;
    }

    /** Posts one frame; false when not joined or the relay did not take it. */
    public boolean send(JsonObject frame) {
        String id = member;
        if (id == null || closed) {
            return false;
        }
        return post(id, frame);
    }

    private boolean post(String id, JsonObject frame) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(base + "/send?" + param("member", id)).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(frame.toString().getBytes("UTF-8"));
            out.close();
            int status = conn.getResponseCode();
            readAll(status < 400 ? conn.getInputStream() : conn.getErrorStream());
            return status == 200;
        } catch (IOException e) {
            return false;
        }
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        String id = member;
        if (id != null) {
            JsonObject leave = new JsonObject();
            leave.addProperty("type", "leave");
            post(id, leave);
        }
        HttpURLConnection conn = stream;
        if (conn != null) {
            conn.disconnect();
        }
    }

    private void read() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(base + "/events?" + query).openConnection();
            stream = conn;
            conn.setConnectTimeout(3000);
            // The relay writes a ping at least every 10 s, so 30 s of silence means it is gone.
            conn.setReadTimeout(30000);
            int status = conn.getResponseCode();
            if (status != 200) {
                JsonObject err = JsonParser.parseString(readAll(conn.getErrorStream())).getAsJsonObject();
                closed = true;
                events.onFailure(err.get("code").getAsInt(), err.get("message").getAsString());
                return;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            while (!closed && (line = in.readLine()) != null) {
                if (line.isEmpty()) {
                    continue;
                }
                JsonObject event = JsonParser.parseString(line).getAsJsonObject();
                if ("welcome".equals(event.get("ev").getAsString())) {
                    member = event.get("member").getAsString();
                }
                events.onEvent(event);
            }
            if (!closed) {
                closed = true;
                events.onFailure(ERR_CONNECTION, "relay connection closed");
            }
        } catch (IOException | RuntimeException e) {
            if (!closed) {
                closed = true;
                events.onFailure(ERR_CONNECTION, "relay connection failed: " + e.getMessage());
            }
        }
    }

    public static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        char[] buf = new char[1024];
        int n;
        while ((n = reader.read(buf)) > 0) {
            sb.append(buf, 0, n);
        }
        reader.close();
        return sb.toString();
    }

    public static String serverBase() throws IOException {
        String server = System.getProperty("sydetro.server");
        int colon = server == null ? -1 : server.lastIndexOf(':');
        if (colon <= 0) {
            throw new IOException("sydetro.server is not set");
        }
        String host = server.substring(0, colon);
        if (host.startsWith("[") && host.endsWith("]")) {
            host = host.substring(1, host.length() - 1);
        }
        if (!host.equals("127.0.0.1") && !host.equalsIgnoreCase("localhost") && !host.equals("::1")) {
            throw new IOException("sydetro.server is not on loopback: " + server);
        }
        return "http://" + (host.contains(":") ? "[" + host + "]" : host) + server.substring(colon);
    }
}
