package app.dispatch;

import app.codec.ProtoDecoder;
import app.log.Logger;
import app.login.LoginCache;
import app.net.UrlResolver;
import app.request.Request;
import app.request.RequestCallback;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.wns.data.B2Ticket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends WNS commands to the server set through WnsClientBase.setDebugIp: POST /wns/<command> with
 * the uid's ticket (when it holds one) as Authorization, answered by {code, message, data}. Each
 * request goes on its own thread, at the request's priority; the callback is called there with
 * the uid as processId: code 0 gives onSuccess with the data decoded into the answer type, any
 * other code onFailure with the server's message, and no answer at all onFailure with 605.
 */
public class RequestDispatcher {
    private static final String TAG = "RequestDispatcher";
    // only the path counts: UrlResolver puts the server's address in
    private static final String BASE_URL = "http://localhost/wns/";
    private static final int NOT_SENT = 605;

    private static RequestDispatcher instance;

    public static synchronized RequestDispatcher getInstance() {
        if (instance == null) {
            instance = new RequestDispatcher();
        }
        return instance;
    }

    /**
     * Returns false, and calls nothing back, when the request cannot be sent: no server is set.
     */
    public boolean submit(Request request) {
        long deadline = request.getTimeout() > 0 ? System.currentTimeMillis() + request.getTimeout() : 0;
        return send(request.getUid(), request.getCommand(), utf8(request.getFields().toString()), new HashMap<String, String>(),
                deadline, 0, request.getPriority(), request.getAnswerType(), request.getCallback(), false);
    }

    /**
     * Sends an app command with its data; the answer is a QmfDownstream holding the command's own
     * answer. The timeout counts from sentAt; failed sends are tried again up to retryTimes times
     * within it. A oneWay command is answered to nobody. When it cannot be sent the callback gets
     * 605 at once.
     */
    public void transfer(long uid, String command, byte[] data, int timeoutMs, int retryTimes, int priority, int seq,
                         long sentAt, boolean background, RequestCallback callback, boolean oneWay) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Wns-Seq", String.valueOf(seq));
        headers.put("X-Wns-Background", String.valueOf(background));
        long deadline = timeoutMs > 0 ? sentAt + timeoutMs : 0;
        if (!send(uid, command, data == null ? new byte[0] : data, headers, deadline, retryTimes, priority,
                QMF_PROTOCAL.QmfDownstream.class, callback, oneWay) && !oneWay && callback != null) {
            callback.onFailure(uid, NOT_SENT, com.tencent.wns.client.a.c_2.a(NOT_SENT));
        }
    }

    /**
     * Tells the server to drop the uid's ticket (tellServer) and forgets it here (dropTicket).
     */
    public void logout(long uid, boolean tellServer, boolean dropTicket) {
        if (tellServer) {
            submit(new Request(uid, "wnscloud.logout", null));
        }
        if (dropTicket) {
            LoginCache.removeTicket(uid);
        }
    }

    private boolean send(final long uid, final String command, final byte[] body, final Map<String, String> headers,
                         final long deadline, final int retryTimes, int priority, final Class<?> answerType,
                         final RequestCallback callback, final boolean oneWay) {
        final URL url;
        try {
            url = UrlResolver.resolve(BASE_URL + command);
        } catch (MalformedURLException e) {
            Logger.w(TAG, command + " not sent", e);
            return false;
        }
        B2Ticket ticket = LoginCache.getTicket(uid);
        if (ticket != null) {
            headers.put("Authorization", ticket.a());
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = null;
                IOException failure = null;
                for (int attempt = 0; answer == null; attempt++) {
                    try {
                        answer = exchange(url, headers, body, deadline);
                    } catch (IOException e) {
                        failure = e;
                        if (attempt >= retryTimes || (deadline > 0 && System.currentTimeMillis() >= deadline)) {
                            break;
                        }
                    }
                }
                if (oneWay || callback == null) {
                    return;
                }
                if (answer == null) {
                    Logger.w(TAG, command + " of " + uid + " failed", failure);
                    callback.onFailure(uid, NOT_SENT, String.valueOf(failure));
                    return;
                }
                int code;
                String message;
                JsonElement data;
                try {
                    JsonObject root = new JsonParser().parse(answer).getAsJsonObject();
                    code = root.get("code").getAsInt();
                    message = root.get("message").getAsString();
                    data = root.get("data");
                } catch (RuntimeException e) {
                    callback.onFailure(uid, NOT_SENT, "bad answer to " + command + ": " + answer);
                    return;
                }
                if (code != 0) {
                    callback.onFailure(uid, code, message);
                } else {
                    Object decoded = answerType == null || data == null || data.isJsonNull() ? null
                            : ProtoDecoder.decode(answerType, utf8(data.toString()));
                    callback.onSuccess(uid, code, decoded, true);
                }
            }
        }, "Wns.Request." + command);
        worker.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
        worker.start();
        return true;
    }

    // one POST; the answer's body, or IOException for anything but HTTP 200
    private static String exchange(URL url, Map<String, String> headers, byte[] body, long deadline) throws IOException {
        int timeout = deadline > 0 ? (int) Math.max(1, deadline - System.currentTimeMillis()) : 0;
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.addRequestProperty(header.getKey(), header.getValue());
            }
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                result.write(buffer, 0, read);
            }
            in.close();
            return result.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] utf8(String s) {
        return s.getBytes(Charset.forName("UTF-8"));
    }
}
