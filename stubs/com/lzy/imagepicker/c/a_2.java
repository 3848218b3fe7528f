// Stand-in for the lzy image picker's image loader interface (obfuscated com.lzy.imagepicker.c.a_2):
// the app supplies it; the picker's grid uses it to show thumbnails.
package com.lzy.imagepicker.c;

import android.app.Activity;
import android.widget.ImageView;

public interface a_2 {

    void a(Activity activity, String path, ImageView imageView, int width, int height);
}
