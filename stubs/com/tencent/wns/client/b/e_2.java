// Stand-in for the Tencent WNS SDK's client factory (com.tencent.wns.client.b, obfuscated e_2).
package com.tencent.wns.client.b;

import app.wns.WnsClient;

public class e_2 {
    private static f_2 client;

    // the one client of the process: the app's own WnsClient
    public static synchronized f_2 a() {
        if (client == null) {
            client = new WnsClient();
        }
        return client;
    }
}
