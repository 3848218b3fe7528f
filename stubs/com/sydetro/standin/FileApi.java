// Part of the stand-in server (see StandInServer): stored files (the COS download side: signed, expiring
// addresses on the stand-in itself) and the lessons' PPTs.
package com.sydetro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * misc_get_cos_download_url {values: [path]}: one {path, url} per path, in order; an empty path gets url null, a
 * path not stored fails the call with -8. url = http://127.0.0.1:port/files&lt;path&gt;?e=&lt;expiry&gt;&amp;s=&lt;sign&gt;,
 * valid for URL_LIFETIME. GET on it returns the file, or the part a "Range: bytes=a-b" header asks for (206); 403 for a
 * wrong or expired sign, 404 for a path not stored.
 * ppt_get_ppt {id}: the PPT with its stored pages, for a user taking part in a lesson using it (-15), -8 unknown.
 */
class FileApi {
    static final long URL_LIFETIME = 48 * 3600;

    private final StandInServer server;
    private final Store store;
    private final byte[] secret = new byte[32];

    private FileApi(StandInServer server) {
        this.server = server;
        this.store = server.store();
        store.random.nextBytes(secret);
    }

    static void register(StandInServer server) {
        FileApi api = new FileApi(server);
        server.api("misc_get_cos_download_url", (caller, req) -> api.downloadUrls(req));
        server.api("ppt_get_ppt", api::ppt);
        server.route("/files/", api::serve);
    }

    private Object downloadUrls(JsonObject req) throws ApiException {
        JsonElement values = StandInServer.opt(req, "values");
        if (values == null || !values.isJsonArray()) {
            throw new ApiException(-10, "values must be a list of paths");
        }
        long expiry = Store.now() + URL_LIFETIME;
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement value : values.getAsJsonArray()) {
            String path = value.isJsonNull() ? "" : value.getAsString();
            JsonObject entry = new JsonObject();
            entry.addProperty("path", path);
            if (path.isEmpty()) {
                entry.add("url", null);
            } else if (!store.files.containsKey(path)) {
                throw new ApiException(-8, "no such file: " + path);
            } else {
                entry.addProperty("url", "http://127.0.0.1:" + server.getPort() + "/files" + path
                        + "?e=" + expiry + "&s=" + sign(path, expiry));
            }
            result.add(entry);
        }
        return result;
    }

    private Object ppt(Caller caller, JsonObject req) throws ApiException {
        String id = StandInServer.string(req, "id");
        JsonObject ppt = id == null ? null : store.ppts.get(id);
        if (ppt == null) {
            throw new ApiException(-8, "no such ppt");
        }
        boolean allowed = false;
        for (JsonObject lesson : store.lessons.values()) {
            allowed |= lesson.has("ppt") && id.equals(lesson.get("ppt").getAsString()) && store.takesPart(lesson, caller.uid);
        }
        if (!allowed) {
            throw new ApiException(-15, "not a ppt of this user's lessons");
        }
        JsonArray pages = new JsonArray();
        for (JsonElement path : ppt.getAsJsonArray("pages")) {
            if (store.files.containsKey(path.getAsString())) {
                JsonObject page = new JsonObject();
                page.add("path", path);
                pages.add(page);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("id", id);
        result.add("name", ppt.get("name"));
        result.add("pages", pages);
        return result;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/files".length());
        String expiry = null;
        String signature = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("e=")) {
                expiry = pair.substring(2);
            } else if (pair.startsWith("s=")) {
                signature = pair.substring(2);
            }
        }
        byte[] body;
        int status;
        synchronized (store) {
            body = store.files.get(path);
        }
        if (!"GET".equals(exchange.getRequestMethod())) {
            status = 405;
        } else if (expiry == null || signature == null || !expiry.matches("[0-9]{1,18}") || Long.parseLong(expiry) < Store.now()
                || !MessageDigest.isEqual(sign(path, Long.parseLong(expiry)).getBytes(StandardCharsets.US_ASCII),
                signature.getBytes(StandardCharsets.US_ASCII))) {
            status = 403;
        } else {
            status = body == null ? 404 : 200;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (status == 200 && range != null && range.matches("bytes=[0-9]{1,9}-[0-9]{0,9}")) {
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            String last = range.substring(range.indexOf('-') + 1);
            int to = last.isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(last));
            if (from < body.length && from <= to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                body = Arrays.copyOfRange(body, from, to + 1);
                status = 206;
            } else {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                status = 416;
            }
        }
        if (status != 200 && status != 206) {
            body = ("{\"code\": " + status + ", \"message\": \"file refused\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", status == 200 || status == 206 ? contentType(path) : "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String path) {
        String lower = path.toLowerCase();
        return lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".gif") ? "image/gif"
                : lower.endsWith(".webp") ? "image/webp"
                : lower.endsWith(".wav") ? "audio/wav"
                : "application/octet-stream";
    }

    private String sign(String path, long expiry) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal((path + "\n" + expiry).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
