/*
 * Uploads a local file to object storage while showing a progress dialog. upload first requests a
 * credential for the file's extension, then on the handler's thread shows a dialog and starts a
 * CosUploader transfer with the returned bucket, path and sign. Progress callbacks set the
 * dialog's percentage. On success the remote path goes to the caller; on failure an UploadFailure
 * goes to the error handler, and either outcome dismisses the dialog. Cancelling the dialog asks
 * CosUploader to time out the task by its id.
 */
package com.sydetro.app.presentation.base.upload;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sydetro.app.R;
import com.sydetro.app.error.ErrorHandler;
import com.sydetro.app.error.UploadFailure;
import com.sydetro.app.callback.CosUploadListener;
import com.sydetro.app.callback.CosUploadRequest;
import com.sydetro.app.model.upload.CosUploader;
import com.sydetro.app.util.bizapi.ds.ResCosUpload;
import com.tencent.cos.c.a_2;
import com.tencent.cos.c.b_2;
import com.tencent.cos.e.a.c_2;

import java.util.List;

public class UploadManager {

    public interface UploadCallback {
        void onUploaded(String path);
    }

    private static class UploadDialog {

        private final MaterialDialog dialog;
        /**
         * Id returned by CosUploader.upload, used only to time out the transfer if the dialog is
         * cancelled.
         */
        private final int taskId;

        public UploadDialog(Activity activity,
                            String path,
                            ResCosUpload cosUpload,
                            UploadCallback callback,
                            ErrorHandler errorHandler) {
            dialog = new MaterialDialog.Builder(activity)
                    .title(R.string.view_uploader_process_title)
                    .content(R.string.view_uploader_process_content)
                    .contentGravity(GravityEnum.CENTER)
                    .progress(false, 100, true)
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            CosUploader.getInstance().setTimeout(taskId);
                        }
                    })
                    .show();

            taskId = CosUploader.getInstance().upload(
                    path,
                    cosUpload.getBucket(),
                    cosUpload.getPath(),
                    cosUpload.getSign(),
                    new c_2() {
                        @Override
                        public void a(a_2 request, long current, long total) {
                            // With current 512 and total 2048, the float division gives 0.25, so
                            // progress is 25; integer division would truncate to 0.
                            dialog.setProgress((int) (current / (float) total * 100));
                        }

                        @Override
                        public void a(a_2 request, b_2 result) {
                            // Reports the remote path from the credential, not the local file
                            // name.
                            callback.onUploaded(cosUpload.getPath());
                            dialog.dismiss();
                        }

                        @Override
                        public void b(a_2 request, b_2 result) {
                            errorHandler.dispatch(new UploadFailure(result.a, result.b));
                            dialog.dismiss();
                        }
                    });
        }
    }

    private static UploadManager instance;

    private UploadManager() {
    }

    public static UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    /**
     * Built with the singleton, so it is bound to the Looper of the thread that first called
     * getInstance.
     */
    private Handler handler = new Handler();

    public void upload(final Activity activity, final String fileName, final UploadCallback callback, final ErrorHandler errorHandler) {
        String fileExtension = getFileExtension(fileName);
        // Asks for credentials with the extension and the value 1; only the first returned entry
        // is used.
        new CosUploadRequest(fileExtension, 1, new CosUploadListener() {
            @Override
            public void onCosUploads(List<ResCosUpload> cosUploads) {
                // An empty list ends the flow silently: no dialog, callback or error dispatch.
                if (cosUploads.size() != 0) {
                    final ResCosUpload cosUpload = cosUploads.get(0);
                    // The dialog is created on the handler's thread, whichever thread delivers the
                    // credentials.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            new UploadDialog(activity, fileName, cosUpload, callback, errorHandler);
                        }
                    });
                }
            }
        }, errorHandler).uploadPhoto();
    }

    /**
     * photo.jpg gives jpg and archive.tar.gz gives gz; .hidden, noext and name. all give an empty
     * string.
     */
    private static String getFileExtension(String path) {
        String ext = "";
        if ((path.lastIndexOf(".") == -1) || (path.lastIndexOf(".") == 0)) {
            ext = "";
        } else {
            ext = path.substring(path.lastIndexOf(".") + 1);
        }
        return ext;
    }
}
