// Stand-in for the Tencent WNS SDK's transfer response (com.tencent.wns.ipc.d_2, obfuscated n).
package com.tencent.wns.ipc.d_2;

/**
 * b(int) / j(): the WNS result code; c(int) / a(): the business code; a(String): the message.
 */
public class n {
    private int wnsCode;
    private int bizCode;
    private String message;

    public void b(int code) {
        this.wnsCode = code;
    }

    public void c(int code) {
        this.bizCode = code;
    }

    public void a(String message) {
        this.message = message;
    }

    public int j() {
        return wnsCode;
    }

    public int a() {
        return bizCode;
    }
}
