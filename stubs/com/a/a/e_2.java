// Stand-in for the outside logging library's logger builder (obfuscated com.a.a.e_2):
// e_2.a(tag) starts a builder for one tag, a() builds the d_2 logger that writes to android.util.Log.
package com.a.a;

public class e_2 {

    private final String tag;

    private e_2(String tag) {
        this.tag = tag;
    }

    public static e_2 a(String tag) {
        return new e_2(tag);
    }

    public d_2 a() {
        return new d_2(tag);
    }
}
