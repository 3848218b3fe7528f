// Stand-in for the lzy image picker's picking screen (com.lzy.imagepicker.ui.ImageGridActivity).
// Lists the image files in the device's pictures folder (its views built in code, thumbnails through the image loader
// set on c_2) and returns the one tapped as a bean.ImageItem in an ArrayList under "extra_result_items" with result code
// 1004. With crop on (c_2.b(true)) the item is a copy cropped about the centre and scaled to the set output size,
// written to the cache dir.
package com.lzy.imagepicker.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.c_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ImageGridActivity extends Activity {

    private static final int RESULT_CODE_ITEMS = 1004;
    private static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    private static final int REQUEST_PERMISSION_STORAGE = 1;
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "webp", "bmp"};

    private final List<File> images = new ArrayList<>();
    private ImageAdapter adapter;
    private int thumbSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thumbSize = (int) (72 * getResources().getDisplayMetrics().density);

        FrameLayout root = new FrameLayout(this);
        ListView listView = new ListView(this);
        TextView emptyView = new TextView(this);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText("No images in " + picturesDir().getPath());
        root.addView(listView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(emptyView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(emptyView);
        adapter = new ImageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(images.get(position));
            }
        });
        setContentView(root);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
        } else {
            loadImages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Loads the images whatever grantResults holds. The library's ImageGridActivity loads them
        // only when the permission was granted and otherwise shows a message.
        if (requestCode == REQUEST_PERMISSION_STORAGE) {
            loadImages();
        }
    }

    /**
     * This stub lists image files found by walking the public pictures folder and sorts them by
     * modification time. The library's ImageGridActivity queries MediaStore and shows the images
     * in a grid.
     */
    private static File picturesDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /** Every image file under the pictures folder, newest first. */
    private void loadImages() {
        images.clear();
        collectImages(picturesDir());
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        adapter.notifyDataSetChanged();
    }

    private void collectImages(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collectImages(file);
            } else if (isImage(file.getName())) {
                images.add(file);
            }
        }
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.US);
        for (String ext : IMAGE_EXTENSIONS) {
            if (lower.endsWith("." + ext)) {
                return true;
            }
        }
        return false;
    }

    private void pick(File file) {
        String path = file.getPath();
        c_2 picker = c_2.a();
        // With crop on, the library opens ImageCropActivity so the user frames the crop; this stub
        // crops about the centre at once. Multi-select is never read here, so a tap always returns
        // one item, unlike the library in multi mode.
        if (picker.isCrop()) {
            path = cropToOutput(path, picker.getOutputX(), picker.getOutputY());
            if (path == null) {
                Toast.makeText(this, "Cannot read " + file.getName(), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        ImageItem item = new ImageItem();
        item.path = path;
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT_ITEMS, items);
        setResult(RESULT_CODE_ITEMS, data);
        finish();
    }

    /**
     * Crops the largest centred region with the output's aspect ratio, scales it to outWidth x outHeight and writes
     * it as JPEG into the cache dir. Without an output size the centred square of the shorter side is kept unscaled.
     * Returns the new file's path, or null when the image cannot be read or written.
     */
    private String cropToOutput(String path, int outWidth, int outHeight) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        if (outWidth <= 0 || outHeight <= 0) {
            outWidth = outHeight = Math.min(bounds.outWidth, bounds.outHeight);
        }
        // Decode at the smallest power-of-two reduction that still covers the output size.
        float cover = Math.max(outWidth / (float) bounds.outWidth, outHeight / (float) bounds.outHeight);
        int sample = 1;
        while (sample * 2 * cover <= 1f) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        float scale = Math.max(outWidth / (float) width, outHeight / (float) height);
        int cropWidth = Math.min(width, Math.round(outWidth / scale));
        int cropHeight = Math.min(height, Math.round(outHeight / scale));
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);
        Bitmap output = Bitmap.createScaledBitmap(cropped, outWidth, outHeight, true);

        File dest = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(dest)) {
            if (!output.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        } finally {
            output.recycle();
            cropped.recycle();
            source.recycle();
        }
        return dest.getPath();
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public File getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(ImageGridActivity.this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                int padding = thumbSize / 8;
                row.setPadding(padding, padding, padding, padding);
                ImageView thumb = new ImageView(ImageGridActivity.this);
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(thumb, new LinearLayout.LayoutParams(thumbSize, thumbSize));
                TextView name = new TextView(ImageGridActivity.this);
                name.setPadding(padding * 2, 0, 0, 0);
                row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            File file = getItem(position);
            ImageView thumb = (ImageView) row.getChildAt(0);
            TextView name = (TextView) row.getChildAt(1);
            name.setText(file.getName());
            c_2.a().getImageLoader().a(ImageGridActivity.this, file.getPath(), thumb, thumbSize, thumbSize);
            return row;
        }
    }
}
