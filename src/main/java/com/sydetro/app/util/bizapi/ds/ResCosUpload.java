/*
 * Upload credential returned for a COS upload: a bucket, a path and a signature, all strings read
 * through getters and null if the reply lacks them.
 */
package com.sydetro.app.util.bizapi.ds;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * COS Upload 上传凭证
 */

public class ResCosUpload {
    @Expose
    @SerializedName("bucket")
    private String bucket; // bucket

    @Expose
    @SerializedName("path")
    private String path; // 路径

    @Expose
    @SerializedName("sign")
    private String sign; // 签名

    public String getBucket() {
        return bucket;
    }

    public String getPath() {
        return path;
    }

    public String getSign() {
        return sign;
    }
}
