// Stand-in for the app's back-end server (the business API behind BizAPI, at http://<server>/api/<method>),
// run on 127.0.0.1 for development and tests; the app reaches it through the system property
// sydetro.server=host:port. Its data ship beside it in data.json.
package com.sydetro.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * POST /api/<method> with a JSON object body and the session id in the Authorization header;
 * always HTTP 200 with {code, message, data}: 0 ok, -3 no such method, -4 no valid session,
 * -10 a body that is not a JSON object, -1 anything unexpected, else the method's own code.
 */
public class StandInServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Map<String, ApiMethod> methods = new HashMap<>();
    private final Map<String, ApiMethod> openMethods = new HashMap<>();

    private StandInServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/api/", this::handleApi);
    }

    /**
     * Loads data.json from the class path (times placed relative to now) and listens on
     * 127.0.0.1:port (0: a free port).
     */
    public static StandInServer start(int port) throws IOException {
        Store store;
        try (InputStream in = StandInServer.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new FileNotFoundException("com/sydetro/standin/data.json is not on the class path");
            }
            store = Store.load(new InputStreamReader(in, StandardCharsets.UTF_8), System.currentTimeMillis());
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        StandInServer server = new StandInServer(http, store);
        SessionApi.register(server);
        LessonApi.register(server);
        AccountApi.register(server);
        ProfileApi.register(server);
        BoardKeeper.register(LiveRelay.register(server), store);
        WnsApi.register(server);
        FileApi.register(server);
        UploadApi.register(server);
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // an API method that needs a valid session
    public void api(String method, ApiMethod m) {
        methods.put(method, m);
    }

    // an API method that needs no session; its caller is null without a valid one
    public void openApi(String method, ApiMethod m) {
        openMethods.put(method, m);
    }

    // a raw endpoint outside /api
    public void route(String pathPrefix, HttpHandler handler) {
        http.createContext(pathPrefix, handler);
    }

    public Store store() {
        return store;
    }

    // the last verify code issued for mobile (used or not), or null
    public String lastCode(String mobile) {
        synchronized (store) {
            Store.Code code = store.codes.get(mobile);
            return code == null ? null : code.code;
        }
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/".length());
        byte[] body = readAll(exchange.getRequestBody());
        send(exchange, answer(name, exchange.getRequestMethod(), body, exchange.getRequestHeaders().getFirst("Authorization")));
    }

    // the reply {code, message, data} of API method name to body, asked with HTTP method httpMethod and session sid
    JsonObject answer(String name, String httpMethod, byte[] body, String sid) {
        JsonObject reply = new JsonObject();
        JsonElement data = JsonNull.INSTANCE;
        int code = 0;
        String message = "ok";
        try {
            ApiMethod method = methods.get(name);
            boolean open = method == null && openMethods.containsKey(name);
            if (open) {
                method = openMethods.get(name);
            }
            if (method == null || !"POST".equals(httpMethod)) {
                throw new ApiException(-3, "no such method: " + httpMethod + " " + name);
            }
            JsonObject req = request(body);
            synchronized (store) {
                Caller caller = store.caller(sid);
                if (caller == null && !open) {
                    throw new ApiException(-4, "not logged in");
                }
                Object result = method.call(caller, req);
                data = result == null ? JsonNull.INSTANCE : GSON.toJsonTree(result);
            }
        } catch (ApiException e) {
            code = e.code;
            message = e.getMessage();
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = -1;
            message = e.toString();
        }
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        reply.add("data", data);
        return reply;
    }

    static void send(HttpExchange exchange, JsonObject reply) throws IOException {
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // the request body as a JSON object
    static JsonObject request(byte[] body) throws ApiException {
        try {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new ApiException(-10, "request body is not a JSON object");
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            result.write(buffer, 0, read);
        }
        return result.toByteArray();
    }

    // the member key of req, null when absent or JSON null
    static JsonElement opt(JsonObject req, String key) {
        JsonElement e = req.get(key);
        return e == null || e.isJsonNull() ? null : e;
    }

    static String string(JsonObject req, String key) {
        JsonElement e = opt(req, key);
        return e == null ? null : e.getAsString();
    }

    // the list's order member: absent or 0 ascending, 1 descending
    static boolean descending(JsonObject req) throws ApiException {
        JsonElement order = opt(req, "order");
        if (order != null && order.getAsInt() != 0 && order.getAsInt() != 1) {
            throw new ApiException(-10, "order must be 0 or 1");
        }
        return order != null && order.getAsInt() == 1;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(Integer.parseInt(args[0]));
        System.out.println("[stand-in] listening on http://127.0.0.1:" + server.getPort()
                + " (app: -Dsydetro.server=127.0.0.1:" + server.getPort() + ")");
    }
}
