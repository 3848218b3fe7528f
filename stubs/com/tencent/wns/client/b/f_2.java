// Stand-in for the Tencent WNS SDK's client interface (com.tencent.wns.client.b, obfuscated f_2).
package com.tencent.wns.client.b;

import android.app.Application;

import java.net.MalformedURLException;
import java.net.URL;

public interface f_2 {
    // stop the service for the given reason
    void a(int reason);

    // the URL a request for url goes to
    URL a(String url) throws MalformedURLException;

    // configure and start the client
    void a(Application application, d_2 config);

    // send cmd with data; the callback gets the response; returns the request key or -1
    int a(String cmd, int timeout, byte[] data, int retryTimes, a_2.a_3 callback);
}
