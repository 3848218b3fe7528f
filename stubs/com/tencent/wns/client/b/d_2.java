// Stand-in for the Tencent WNS SDK's client configuration builder (com.tencent.wns.client.b, obfuscated d_2).
package com.tencent.wns.client.b;

/**
 * App id, version and channel as set by the app. The debug server is the system property
 * sydetro.server ("host:port", host on loopback: 127.0.0.1, localhost, ::1); any other value counts
 * as unset, then f() is null and g() 0.
 */
public class d_2 {
    private int appId;
    private String version;
    private String channel;
    private boolean quickVerification = false;
    private int whichDns = 0;

    public d_2 a(int appId) {
        this.appId = appId;
        return this;
    }

    public d_2 a(String version) {
        this.version = version;
        return this;
    }

    public d_2 b(String channel) {
        this.channel = channel;
        return this;
    }

    public int a() {
        return appId;
    }

    public String b() {
        return version;
    }

    public String c() {
        return channel;
    }

    public boolean d() {
        return quickVerification;
    }

    public int e() {
        return whichDns;
    }

    // debug server host
    public String f() {
        String server = System.getProperty("sydetro.server");
        int colon = server == null ? -1 : server.lastIndexOf(':');
        if (colon < 0 || port(server.substring(colon + 1)) < 0) {
            return null;
        }
        String host = server.substring(0, colon);
        if (host.equals("127.0.0.1") || host.equals("localhost") || host.equals("[::1]")) {
            return host;
        }
        return host.equals("::1") ? "[::1]" : null;
    }

    // debug server port
    public int g() {
        String server = System.getProperty("sydetro.server");
        return f() == null ? 0 : port(server.substring(server.lastIndexOf(':') + 1));
    }

    private static int port(String s) {
        try {
            int port = Integer.parseInt(s);
            return port >= 0 && port <= 65535 ? port : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
