// Stand-in for the Tencent WNS SDK's push data handed to the client (com.tencent.wns.client.a, obfuscated b_2).
package com.tencent.wns.client.a;

public class b_2 {
    private long time;
    private byte[] content;

    public static b_2 a() {
        return new b_2();
    }

    // when the message was sent, ms
    public void a(long time) {
        this.time = time;
    }

    public void a(byte[] content) {
        this.content = content;
    }

    public long b() {
        return time;
    }

    public byte[] c() {
        return content;
    }
}
