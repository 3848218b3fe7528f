// Stand-in for the Tencent WNS SDK's marker interface of the client (com.tencent.wns.client.b, obfuscated c_2).
package com.tencent.wns.client.b;

public interface c_2 {
}
