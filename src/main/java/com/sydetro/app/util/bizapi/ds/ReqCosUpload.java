/*
 * Request body for a COS upload, carrying a file extension and a count that the constructor sets
 * and no setter changes.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * COS Upload
 */

public class ReqCosUpload {
    @Expose
    @SerializedName("ext")
    private String ext; // 文件扩展名

    @Expose
    @SerializedName("count")
    private int count; // 数量

    public ReqCosUpload(String ext, int count) {
        this.ext = ext;
        this.count = count;
    }
}
