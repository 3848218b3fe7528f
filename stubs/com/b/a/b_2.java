// Stand-in for the outside status-bar helper (obfuscated com.b.a.b_2):
// a(activity, color) sets the window's status bar colour (API 21 and above; nothing below).
package com.b.a;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class b_2 {

    public static void a(Activity activity, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
