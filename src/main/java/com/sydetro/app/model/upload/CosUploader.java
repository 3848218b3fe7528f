/*
 * Singleton that builds a service object once in init from the app context and a fixed
 * configuration, then hands uploads to it. init must run before upload or setTimeout, because both
 * dereference the service field. upload passes each argument to a new request object, submits it,
 * and returns an int read back from that request.
 */
package com.sydetro.app.model.upload;

import android.content.Context;

import com.tencent.cos.a.c_2;
import com.tencent.cos.a_2;
import com.tencent.cos.b_2;

public class CosUploader {
    private static CosUploader instance;
    private a_2 cosService;

    private CosUploader() {}

    public static CosUploader getInstance() {
        if (instance == null) {
            instance = new CosUploader();
        }
        return instance;
    }

    public void init(Context context) {
        b_2 config = new b_2();
        config.a(c_2.COS_GZ);
        cosService = new a_2(context, "YOUR_COS_APP_ID", config, null);
    }

    public int upload(String bucket, String path, String destPath, String sign,
                      final com.tencent.cos.e.a.c_2 callback) {
        com.tencent.cos.c.c_2 upload = new com.tencent.cos.c.c_2();
        upload.b(path);
        upload.c(destPath);
        upload.e(bucket);
        upload.d(sign);
        upload.a(callback);
        cosService.a(upload);
        return upload.c();
    }

    public void setTimeout(int timeout) {
        cosService.a(timeout);
    }
}
