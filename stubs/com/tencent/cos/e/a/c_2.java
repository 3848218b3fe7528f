// Stand-in for the Tencent COS SDK's upload listener (obfuscated com.tencent.cos.e.a.c_2).
// The stand-in client calls it on the main looper.
package com.tencent.cos.e.a;

import com.tencent.cos.c.a_2;
import com.tencent.cos.c.b_2;

public interface c_2 {

    /** Progress: bytes sent so far of total. */
    void a(a_2 request, long current, long total);

    /** Success. */
    void a(a_2 request, b_2 result);

    /** Failure. */
    void b(a_2 request, b_2 result);
}
