/*
 * Configures a third-party image picker through its static accessor and starts its grid activity
 * for a result. One entry point sets three flags; the other sets more flags, a rectangle crop
 * style and four size values. Both install the same loader, which draws each image with Glide at
 * the requested width and height, center-cropped.
 */
package com.sydetro.app.presentation.base.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.c_2;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;

public class ImagePickerHelper {

    /**
     * Shared by both entry points; Glide overrides the decode size to the given width and height
     * before center-cropping into the view.
     */
    private com.lzy.imagepicker.c.a_2 imageLoader = new com.lzy.imagepicker.c.a_2() {

        @Override
        public void a(Activity activity, String path, ImageView imageView, int width, int height) {
            Glide.with(activity)
                    .load(path)
                    .override(width, height)
                    .centerCrop().into(imageView);
        }
    };

    public void openPicker(Activity activity, int requestCode) {
        // Settings are applied on every call, so each entry point sets its own flags before
        // launching.
        c_2 imagePicker = c_2.a();
        imagePicker.a(imageLoader);
        imagePicker.c(true);
        imagePicker.b(false);
        imagePicker.a(false);

        // The picked result comes back to the calling activity's onActivityResult under
        // requestCode.
        Intent intent = new Intent(activity, ImageGridActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public void openCropPicker(Activity activity, int requestCode) {
        c_2 imagePicker = c_2.a();
        imagePicker.a(imageLoader);
        imagePicker.c(true);
        imagePicker.a(false);
        imagePicker.b(true);
        imagePicker.d(true);
        imagePicker.a(CropImageView.c_2.RECTANGLE);
        imagePicker.c(600);
        imagePicker.d(600);
        imagePicker.a(300);
        imagePicker.b(300);

        // Same launch as openPicker; only the configuration above differs.
        Intent intent = new Intent(activity, ImageGridActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
