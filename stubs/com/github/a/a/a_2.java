// Stand-in for the outside dp-to-pixel helper (obfuscated com.github.a.a.a_2):
// DENSITY_PIXELS.a(dp) converts density-independent pixels to pixels with the system display metrics.
package com.github.a.a;

import android.content.res.Resources;
import android.util.TypedValue;

public enum a_2 {
    DENSITY_PIXELS;

    public float a(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics());
    }
}
