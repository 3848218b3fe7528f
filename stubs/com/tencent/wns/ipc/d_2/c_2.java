// Stand-in for the Tencent WNS SDK's bind result (com.tencent.wns.ipc.d_2, obfuscated c_2).
package com.tencent.wns.ipc.d_2;

// the result of a bind or unbind: a code and a message, as every result (see n)
public class c_2 extends n {
}
