// Stand-in for the lzy image picker's settings singleton (obfuscated com.lzy.imagepicker.c_2):
// keeps what the caller sets before starting ImageGridActivity, which reads the loader, crop and output size back.
// a(boolean) multi-select, b(boolean) crop, c(boolean) show camera, d(boolean) save rectangle;
// c(int)/d(int) focus width/height, a(int)/b(int) crop output width/height.
package com.lzy.imagepicker;

import com.lzy.imagepicker.c.a_2;
import com.lzy.imagepicker.view.CropImageView;

public class c_2 {

    private static c_2 instance;

    private a_2 imageLoader;
    private boolean multiMode;
    private boolean crop;
    private boolean showCamera;
    private boolean saveRectangle;
    private CropImageView.c_2 style;
    private int focusWidth;
    private int focusHeight;
    private int outputX;
    private int outputY;

    private c_2() {
    }

    public static synchronized c_2 a() {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    public void a(a_2 imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void a(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public void b(boolean crop) {
        this.crop = crop;
    }

    public void c(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void d(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }

    public void a(CropImageView.c_2 style) {
        this.style = style;
    }

    public void c(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public void d(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public void a(int outputX) {
        this.outputX = outputX;
    }

    public void b(int outputY) {
        this.outputY = outputY;
    }

    public a_2 getImageLoader() {
        return imageLoader;
    }

    public boolean isCrop() {
        return crop;
    }

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }
}
