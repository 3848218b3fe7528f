// Stand-in for the Tencent COS SDK client (obfuscated com.tencent.cos.a_2).
// a(request) uploads the request's local file on a worker thread: HTTP PUT of the file bytes to the stand-in server
// at the sydetro.server setting (loopback host:port), http://<server>/cos/<bucket><cosPath>?sign=<sign>.
// 200 is success, anything else a failure with the reply body as message. Progress, success and failure go to the
// request's listener on the main looper. a(requestId) cancels a task: no further callbacks for it.
package com.tencent.cos;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.cos.c.c_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class a_2 {

    private static class Task {
        final c_2 request;
        volatile boolean cancelled;
        volatile HttpURLConnection connection;

        Task(c_2 request) {
            this.request = request;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "cos-upload");
            t.setDaemon(true);
            return t;
        }
    });

    public a_2(Context context, String appId, b_2 config, String persistenceId) {
    }

    /** Starts the put request; its outcome arrives through the request's listener. */
    public void a(c_2 request) {
        final Task task = new Task(request);
        tasks.put(request.c(), task);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    upload(task);
                } finally {
                    tasks.remove(task.request.c());
                }
            }
        });
    }

    /** Cancels the task with this request id; it reports nothing afterwards. */
    public void a(int requestId) {
        Task task = tasks.remove(requestId);
        if (task == null) {
            return;
        }
        task.cancelled = true;
        HttpURLConnection connection = task.connection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    private void upload(Task task) {
        c_2 request = task.request;
        HttpURLConnection connection = null;
        try {
            File file = new File(request.getSrcPath());
            long total = file.length();
            connection = (HttpURLConnection) uploadUrl(request).openConnection();
            task.connection = connection;
            if (task.cancelled) {
                return;
            }
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(total);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            postProgress(task, 0, total);
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                long sent = 0;
                long lastPercent = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (task.cancelled) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    sent += n;
                    long percent = sent * 100 / total;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        postProgress(task, sent, total);
                    }
                }
            }
            int code = connection.getResponseCode();
            String body = readBody(code >= 400 ? connection.getErrorStream() : connection.getInputStream());
            postResult(task, code == HttpURLConnection.HTTP_OK, new com.tencent.cos.c.b_2(code, body));
        } catch (Exception e) {
            postResult(task, false, new com.tencent.cos.c.b_2(-1, e.toString()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static URL uploadUrl(c_2 request) throws Exception {
        // the stand-in server at the sydetro.server setting, on loopback only
        String authority = io.agora.relay.RelayLink.serverBase().substring("http://".length());
        String path = "/cos/" + request.getBucket() + request.getCosPath();
        String sign = request.getSign() == null ? "" : request.getSign();
        return new URL(new URI("http", authority, path, null, null).toASCIIString()
                + "?sign=" + URLEncoder.encode(sign, "UTF-8"));
    }

    private static String readBody(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        }
    }

    private void postProgress(final Task task, final long current, final long total) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                com.tencent.cos.e.a.c_2 listener = task.request.getListener();
                if (!task.cancelled && listener != null) {
                    listener.a(task.request, current, total);
                }
            }
        });
    }

    private void postResult(final Task task, final boolean success, final com.tencent.cos.c.b_2 result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                com.tencent.cos.e.a.c_2 listener = task.request.getListener();
                if (task.cancelled || listener == null) {
                    return;
                }
                if (success) {
                    listener.a(task.request, result);
                } else {
                    listener.b(task.request, result);
                }
            }
        });
    }
}
