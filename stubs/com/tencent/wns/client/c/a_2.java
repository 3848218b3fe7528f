// Stand-in for the Tencent WNS SDK's client log (com.tencent.wns.client.c, obfuscated a_2).
package com.tencent.wns.client.c;

import android.util.Log;

public class a_2 {
    // info
    public static void b(String tag, String msg) {
        Log.i(tag, msg);
    }

    // debug
    public static void c(String tag, String msg) {
        Log.d(tag, msg);
    }
}
