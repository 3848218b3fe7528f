// Stand-in for the Tencent WNS SDK's client information (com.tencent.wns.data.Client).
package com.tencent.wns.data;

/**
 * Setters as the app calls them: a(int) app id, b(String) version, c(String) channel, b(int)
 * build, a(boolean) quick verification, c(int) DNS choice. Getters: c() version, d() channel,
 * f() quick verification, b() business type.
 */
public class Client {
    private int appId;
    private String version;
    private String channel;
    private int build;
    private boolean quickVerification;
    private int whichDns;
    // the app is a plain client, not an instant-messaging one
    private final a_2.b_2 businessType = a_2.b_2.SIMPLE;

    public void a(int appId) {
        this.appId = appId;
    }

    public void b(String version) {
        this.version = version;
    }

    public void c(String channel) {
        this.channel = channel;
    }

    public void b(int build) {
        this.build = build;
    }

    public void a(boolean quickVerification) {
        this.quickVerification = quickVerification;
    }

    public void c(int whichDns) {
        this.whichDns = whichDns;
    }

    public String c() {
        return version;
    }

    public String d() {
        return channel;
    }

    public boolean f() {
        return quickVerification;
    }

    public a_2.b_2 b() {
        return businessType;
    }
}
