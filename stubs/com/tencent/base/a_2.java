// Stand-in for the Tencent WNS SDK's global context holder (com.tencent.base, obfuscated a_2).
package com.tencent.base;

import android.app.Application;
import android.content.Context;

public class a_2 {
    private static Application application;

    public static void a(Application app) {
        application = app;
    }

    public static Context a() {
        return application;
    }
}
