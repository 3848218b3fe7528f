/*
 * Receives the upload entries returned for a photo upload request.
 */
package com.sydetro.app.callback;

import com.sydetro.app.util.bizapi.ds.ResCosUpload;

import java.util.List;

public interface CosUploadListener {
    void onCosUploads(List<ResCosUpload> resCosUploads);
}
