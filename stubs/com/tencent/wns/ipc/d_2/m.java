// Stand-in for the Tencent WNS SDK's transfer request (com.tencent.wns.ipc.d_2, obfuscated m).
package com.tencent.wns.ipc.d_2;

/**
 * A command for the server: k() the command, b() its data, j() the timeout in ms counted from
 * l(), the time it was made, c() how often to retry; d() the request key, n() whether the app was
 * in the background, m() whether no answer is wanted.
 */
public class m {
    private String cmd;
    private int timeout;
    private byte[] data;
    private int retryTimes;
    private int seq;
    private final long createdAt = System.currentTimeMillis();
    private boolean background;
    private boolean oneWay;

    public void a(String cmd) {
        this.cmd = cmd;
    }

    public void b(int timeout) {
        this.timeout = timeout;
    }

    public void a(byte[] data) {
        this.data = data;
    }

    public void c(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public void d(int seq) {
        this.seq = seq;
    }

    public void n(boolean background) {
        this.background = background;
    }

    public void m(boolean oneWay) {
        this.oneWay = oneWay;
    }

    public String k() {
        return cmd;
    }

    public byte[] b() {
        return data;
    }

    public int j() {
        return timeout;
    }

    public int c() {
        return retryTimes;
    }

    public int d() {
        return seq;
    }

    public long l() {
        return createdAt;
    }

    public boolean n() {
        return background;
    }

    public boolean m() {
        return oneWay;
    }
}
