// Stand-in for the Tencent WNS SDK's process check (com.tencent.base.a, obfuscated a_2).
package com.tencent.base.a;

import android.app.Application;

public class a_2 {
    /**
     * Whether the caller runs in the app's main process. The app declares no other process, so
     * every caller does.
     */
    public static boolean a(Application application) {
        return true;
    }
}
