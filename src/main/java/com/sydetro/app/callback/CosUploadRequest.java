/*
 * Asks the API for photo upload entries for one file name and upload type, both fixed at
 * construction. The reply array is passed to the listener as a List.
 */
package com.sydetro.app.callback;

import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.util.bizapi.Handler;
import com.sydetro.app.util.bizapi.ds.ReqCosUpload;
import com.sydetro.app.util.bizapi.ds.ResCosUpload;

import java.util.Arrays;

public class CosUploadRequest {
    private String fileName;
    private int uploadType;
    private ApiCaller api;

    public CosUploadRequest(String fileName, int uploadType, final CosUploadListener listener, ErrorHandler errorHandler) {
        this.fileName = fileName;
        this.uploadType = uploadType;
        this.api = new ApiCaller(new Handler() {
            @Override
            public void data(Object res) {
                ResCosUpload[] uploads = (ResCosUpload[]) res;

                // Arrays.asList wraps the reply array, so the list has a fixed size and keeps the
                // array's order.
                listener.onCosUploads(Arrays.asList(uploads));
            }
        }, errorHandler);
    }

    public void uploadPhoto() {
        api.call("misc_get_cos_upload_photo", new ReqCosUpload(fileName, uploadType), ResCosUpload[].class);
    }
}
