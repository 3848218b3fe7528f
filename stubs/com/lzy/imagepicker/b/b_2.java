// Stand-in for the lzy image picker's image item (obfuscated com.lzy.imagepicker.b.b_2):
// one picked image, passed back in the "extra_result_items" list; b is its file path.
package com.lzy.imagepicker.b;

import java.io.Serializable;

public class b_2 implements Serializable {

    public String b;
}
