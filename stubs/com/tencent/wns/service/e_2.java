// Stand-in for the Tencent WNS SDK's push delivery of the service (com.tencent.wns.service, obfuscated e_2).
package com.tencent.wns.service;

import android.util.Log;

import com.tencent.wns.client.a.b_2;

public class e_2 {
    // Hands push messages to the client. The app takes no pushes, so each is only logged.
    public static void a(b_2[] messages) {
        for (b_2 message : messages) {
            Log.i("WnsPush", "push of " + message.b() + ", " + (message.c() == null ? 0 : message.c().length) + " bytes");
        }
    }
}
