// Stand-in for the Tencent WNS SDK's service-side client registry (com.tencent.wns.service, obfuscated a_2).
package com.tencent.wns.service;

import com.tencent.wns.data.Client;

public class a_2 {
    private static Client client;

    // keeps the client information for the service
    public static void a(Client c) {
        client = c;
    }

    // the client information kept, null before any
    public static Client a() {
        return client;
    }
}
