// Stand-in for the Tencent WNS SDK's callback holder (com.tencent.wns.client.b, obfuscated a_2).
package com.tencent.wns.client.b;

import com.tencent.wns.ipc.d_2.n;

public class a_2 {
    // receives the response of a sent command
    public interface a_3 {
        void a(n response);
    }
}
