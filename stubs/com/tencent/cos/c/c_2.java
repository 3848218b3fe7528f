// Stand-in for the Tencent COS SDK's put-object request (obfuscated com.tencent.cos.c.c_2):
// b(bucket), c(cos path), d(sign), e(local source path), a(listener); c() is the request id the client
// cancels by. The getters are for the stand-in client only.
package com.tencent.cos.c;

import java.util.concurrent.atomic.AtomicInteger;

public class c_2 extends a_2 {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int requestId = NEXT_ID.getAndIncrement();
    private String bucket;
    private String cosPath;
    private String sign;
    private String srcPath;
    private com.tencent.cos.e.a.c_2 listener;

    public void b(String bucket) {
        this.bucket = bucket;
    }

    public void c(String cosPath) {
        this.cosPath = cosPath;
    }

    public void d(String sign) {
        this.sign = sign;
    }

    public void e(String srcPath) {
        this.srcPath = srcPath;
    }

    public void a(com.tencent.cos.e.a.c_2 listener) {
        this.listener = listener;
    }

    public int c() {
        return requestId;
    }

    public String getBucket() {
        return bucket;
    }

    public String getCosPath() {
        return cosPath;
    }

    public String getSign() {
        return sign;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public com.tencent.cos.e.a.c_2 getListener() {
        return listener;
    }
}
