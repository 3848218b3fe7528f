// Stand-in for the Tencent WNS SDK's push-register result (com.tencent.wns.ipc.d_2, obfuscated i).
package com.tencent.wns.ipc.d_2;

// the result of a push register: a code and a message, as every result (see n)
public class i extends n {
}
