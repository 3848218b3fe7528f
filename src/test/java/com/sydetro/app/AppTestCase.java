package com.sydetro.app;

import static org.junit.Assert.fail;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sydetro.app.model.statemanager.StateManager;
import com.sydetro.standin.StandInServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * Base of the app's Robolectric tests: the stand-in server runs in-process on a free port, and the
 * sydetro.server setting points the app at it before the Application starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    public static final String STUDENT = "13800000101";
    public static final String TEACHER = "13900000201";

    protected static SharedServer server;

    /**
     * One stand-in server for the whole run: each Robolectric sandbox has its own class loader, so
     * the server and the logins are kept in the JVM-wide system properties.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        synchronized (System.getProperties()) {
            Object shared = System.getProperties().get("sydetro.test.server");
            if (shared == null) {
                shared = StandInServer.start(0);
                System.getProperties().put("sydetro.test.server", shared);
            }
            server = new SharedServer(shared);
            System.setProperty("sydetro.server", "127.0.0.1:" + server.getPort());
        }
    }

    /** The stand-in server of the run, whichever sandbox started it. */
    public static class SharedServer {
        private final Object server;

        SharedServer(Object server) {
            this.server = server;
        }

        public int getPort() {
            return (Integer) invoke("getPort");
        }

        public String lastCode(String mobile) {
            return (String) invoke("lastCode", mobile);
        }

        private Object invoke(String name, Object... args) {
            try {
                for (Method method : server.getClass().getMethods()) {
                    if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                        return method.invoke(server, args);
                    }
                }
                throw new NoSuchMethodException(name);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    @After
    public void logout() {
        StateManager.getInstance().clearCurrentUser();
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a method of the stand-in server the way the app does; returns the whole reply. */
    public static JsonObject call(String sid, String method, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/api/" + method).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            if (sid != null) {
                c.setRequestProperty("Authorization", sid);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the server's SMS steps (once per user and run) and saves the user as the app does. */
    public static JsonObject loginAs(String mobile) {
        String key = "sydetro.test.login." + mobile;
        synchronized (System.getProperties()) {
            if (System.getProperty(key) == null) {
                call(null, "session_get_verify_code", "{\"mobile\":\"" + mobile + "\"}");
                System.setProperty(key, call(null, "session_login", "{\"mobile\":\"" + mobile + "\",\"verify_code\":\""
                        + server.lastCode(mobile) + "\"}").getAsJsonObject("data").toString());
            }
        }
        JsonObject login = JsonParser.parseString(System.getProperty(key)).getAsJsonObject();
        JsonObject user = login.getAsJsonObject("user");
        StateManager.getInstance().setCurrentUser(login.get("sid").getAsString(), user.get("uid").getAsInt(), user.get("role").getAsInt());
        return login;
    }
}
