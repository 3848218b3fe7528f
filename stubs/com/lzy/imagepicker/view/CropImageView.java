// Stand-in for the lzy image picker's crop view; only its crop style enum (obfuscated c_2) is used.
package com.lzy.imagepicker.view;

public class CropImageView {

    public enum c_2 {
        RECTANGLE
    }
}
