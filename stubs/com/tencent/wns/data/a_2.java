// Stand-in for the Tencent WNS SDK's client constants (com.tencent.wns.data, obfuscated a_2).
package com.tencent.wns.data;

public class a_2 {
    // the business type of the client
    public enum b_2 {
        IM,
        SIMPLE,
    }
}
