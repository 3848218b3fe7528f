// Stand-in for the lzy image picker's image item (com.lzy.imagepicker.bean.ImageItem):
// one picked image, passed back in the "extra_result_items" list; path is its file path.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    public String path;
}
