// Stand-in for the Tencent WNS SDK's transfer request (com.tencent.wns.ipc.d_2, obfuscated m).
package com.tencent.wns.ipc.d_2;

public class m {
    private String cmd;
    private int timeout;
    private byte[] data;
    private int retryTimes;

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
}
