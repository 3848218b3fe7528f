// Stand-in for the Tencent WNS SDK's request callback (com.tencent.wns.ipc.c_2, obfuscated b_2).
package com.tencent.wns.ipc.c_2;

import com.tencent.wns.ipc.d_2.m;
import com.tencent.wns.ipc.d_2.n;

public interface b_2 {
    // the response to request
    void a(m request, n response);
}
