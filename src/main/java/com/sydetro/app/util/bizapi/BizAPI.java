/*
 * Sends each server call as a JSON POST on a new thread and reports the outcome through
 * caller-supplied callbacks. getInstance hands out one shared instance. init hands the Application
 * and a fixed config to the wns object, which call later uses to build each request URL.
 * setSession stores the token sent as the Authorization header. Results go to handler.data;
 * failures go to errorHandler.io for an IOException, errorHandler.http for a non-200 status, or
 * errorHandler.biz for a nonzero or unparsable body. All of these run on the worker thread, not
 * the caller's.
 */
package com.sydetro.app.util.bizapi;

import android.app.Application;

import com.a.a.d_2;
import com.a.a.e_2;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.tencent.wns.client.b.f_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 业务API
 */
public class BizAPI {
    private static final d_2 xLog = e_2.a(BizAPI.class.getSimpleName()).a();
    private static BizAPI single = null;

    private final f_2 wns = com.tencent.wns.client.b.e_2.a();
    private final String baseUrl = "http://203.0.113.1/api";
    private final int connectTimeout = 3000;
    private final int readTimeout = 3000;

    /**
     * Read when the worker thread builds the request, not when call is invoked; an empty value
     * sends no Authorization header.
     */
    private String session = "";

    private BizAPI() {
    }

    public static BizAPI getInstance() {
        if (single == null) {
            single = new BizAPI();
        }
        return single;
    }

    public void init(Application application) {
        com.tencent.wns.client.b.d_2 configBuilder = new com.tencent.wns.client.b.d_2().a(203331).a("1.0.0").b("yyb");
        this.wns.a(application, configBuilder);
    }

    public void setSession(String session) {
        this.session = session;
    }

    public <Res> void call(final String method, final Object req, final Class<Res> cls, final Handler handler, final ErrorHandler errorHandler) {
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = wns.a(String.format("%s/%s", baseUrl, method));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.addRequestProperty("Content-Type", "application/json");
                    if (session.length() > 0) {
                        connection.addRequestProperty("Authorization", session);
                    }
                    connection.setConnectTimeout(connectTimeout);
                    connection.setReadTimeout(readTimeout);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(req).getBytes("UTF-8"));

                    int rspCode = connection.getResponseCode();
                    // 错误状态码的响应体只能从错误流读取
                    InputStream inputStream = rspCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    String rspContent = "";

                    // A 200 reply with no readable stream leaves rspContent empty, which fails to
                    // parse as an object and ends as biz error -1.
                    if (inputStream != null) {
                        byte[] input = new byte[1024];
                        ByteArrayOutputStream result = new ByteArrayOutputStream();
                        int read;
                        while ((read = inputStream.read(input)) != -1) {
                            result.write(input, 0, read);
                        }
                        inputStream.close();
                        rspContent = result.toString().trim();
                    }

                    xLog.a("rspCode = %d, rspContent = %s", rspCode, rspContent);
                    // Every status but 200, other 2xx codes included, goes to http with the raw
                    // body; for example, a 500 gives http(500, body).
                    if (rspCode != 200) {
                        httpError(errorHandler, rspCode, rspContent);
                    } else {
                        try {
                            // Expects a body like {"code":0,"message":"ok","data":{...}}. Code and
                            // message must both be present even on success, because get returns
                            // null for a missing key and the chained call then throws into the
                            // catch below.
                            JsonObject root = new JsonParser().parse(rspContent).getAsJsonObject();
                            int code = root.get("code").getAsInt();
                            String message = root.get("message").getAsString();
                            JsonElement data = root.get("data");
                            // A nonzero code such as -4 (Const.ResCode.notLogined) goes to biz
                            // with the server's message, and data is ignored.
                            if (code != 0) {
                                bizError(errorHandler, code, message);
                            } else {
                                // A missing or JSON-null data field still counts as success and
                                // delivers null, so handlers must accept null.
                                if (data == null || data.isJsonNull()) {
                                    handler.data(null);
                                } else {
                                    // data is written back to JSON text and parsed as cls; a shape
                                    // mismatch raises JsonSyntaxException, which is caught below.
                                    handler.data(new Gson().fromJson(new Gson().toJson(data), cls));
                                }
                            }
                        } catch (JsonSyntaxException | IllegalStateException | NullPointerException | UnsupportedOperationException ex) {
                            bizError(errorHandler, -1, String.format("JsonSyntax Handler, data = %s", rspContent));
                        }
                    }
                } catch (IOException e) {
                    ioError(errorHandler, e);
                }
            }
        };
        // There is one thread per call and no queue, so concurrent calls can finish in any order.
        new Thread(task).start();
    }

    /**
     * These helpers skip the report when no ErrorHandler was given, so the failure then reaches no
     * one.
     */
    private static void ioError(ErrorHandler handler, IOException e) {
        if (handler != null) {
            handler.io(e);
        }
    }

    private static void httpError(ErrorHandler handler, int code, String message) {
        if (handler != null) {
            handler.http(code, message);
        }
    }

    private static void bizError(ErrorHandler handler, int code, String message) {
        if (handler != null) {
            handler.biz(code, message);
        }
    }
}
