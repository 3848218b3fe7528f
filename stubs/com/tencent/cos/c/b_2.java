// Stand-in for the Tencent COS SDK's request result (obfuscated com.tencent.cos.c.b_2):
// a = code (HTTP status of the upload, -1 when it never got one), b = message (reply body or error text).
package com.tencent.cos.c;

public class b_2 {

    public int a;
    public String b;

    public b_2(int code, String message) {
        this.a = code;
        this.b = message;
    }
}
