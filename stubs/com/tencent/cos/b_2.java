// Stand-in for the Tencent COS SDK's client configuration (obfuscated com.tencent.cos.b_2):
// keeps the endpoint the caller sets.
package com.tencent.cos;

import com.tencent.cos.a.c_2;

public class b_2 {

    private c_2 endpoint;

    public b_2() {
    }

    public void a(c_2 endpoint) {
        this.endpoint = endpoint;
    }
}
