// Stand-in for the outside image compressor (compress.image.core.ImageCompressor):
// compressToFile decodes the image, scales it to fit inside the maximum width and height keeping
// its aspect ratio, and re-encodes it with the set format and quality into a new file in the cache dir.
package compress.image.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageCompressor {

    private final Context context;
    private int maxWidth = Integer.MAX_VALUE;
    private int maxHeight = Integer.MAX_VALUE;
    private int quality = 100;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    public ImageCompressor(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public ImageCompressor setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public ImageCompressor setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public ImageCompressor setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public ImageCompressor setCompressFormat(Bitmap.CompressFormat compressFormat) {
        this.compressFormat = compressFormat;
        return this;
    }

    public File compressToFile(File imageFile) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bounds);
        int width = bounds.outWidth;
        int height = bounds.outHeight;
        if (width <= 0 || height <= 0) {
            throw new IOException("cannot decode image " + imageFile);
        }

        float scale = Math.min(1.0F, Math.min((float) maxWidth / width, (float) maxHeight / height));
        int targetWidth = Math.max(1, Math.round(width * scale));
        int targetHeight = Math.max(1, Math.round(height * scale));

        // Decode at the largest power-of-two reduction that still covers the target size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (width / (options.inSampleSize * 2) >= targetWidth
                && height / (options.inSampleSize * 2) >= targetHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        if (decoded == null) {
            throw new IOException("cannot decode image " + imageFile);
        }
        Bitmap scaled = decoded;
        if (decoded.getWidth() != targetWidth || decoded.getHeight() != targetHeight) {
            scaled = Bitmap.createScaledBitmap(decoded, targetWidth, targetHeight, true);
            if (scaled != decoded) {
                decoded.recycle();
            }
        }

        File out = File.createTempFile(baseName(imageFile) + "_", extension(compressFormat), context.getCacheDir());
        OutputStream stream = new FileOutputStream(out);
        try {
            if (!scaled.compress(compressFormat, quality, stream)) {
                throw new IOException("cannot encode image " + imageFile);
            }
        } finally {
            stream.close();
            scaled.recycle();
        }
        return out;
    }

    private static String baseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        // File.createTempFile needs a prefix of at least three characters.
        while (name.length() < 3) {
            name = name + "_";
        }
        return name;
    }

    private static String extension(Bitmap.CompressFormat format) {
        if (format == Bitmap.CompressFormat.PNG) {
            return ".png";
        }
        // WEBP, and on newer platforms WEBP_LOSSY / WEBP_LOSSLESS.
        return format.name().startsWith("WEBP") ? ".webp" : ".jpg";
    }
}
