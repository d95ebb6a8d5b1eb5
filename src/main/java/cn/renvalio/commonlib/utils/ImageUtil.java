package cn.renvalio.commonlib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Bitmap decoding, scaling, saving, screenshots and base64. */
public class ImageUtil {
    private static final String TAG = "ImageUtil";

    /** Decodes path at its full size. */
    public static Bitmap decodeSampledBitmapFromResource(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Decodes path subsampled by the largest power of two that keeps it at least reqWidth x reqHeight. */
    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** bitmap scaled down, keeping its ratio, to fit maxWidth x maxHeight; bitmap itself when it fits. */
    public static Bitmap getScaledBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxWidth && height <= maxHeight) return bitmap;
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }

    /** Saves bitmap to path as JPEG (PNG for a .png path) at quality; true on success. */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path, int quality) {
        if (bitmap == null || path == null) return false;
        File file = new File(path);
        FileUtil.tryMakeDirs(file.getParentFile());
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (Exception e) {
            DLog.e(TAG, "saveBitmapToFile: " + e.getMessage());
            return false;
        }
    }

    /** Draws view into a width x height bitmap (the view's size when either is not positive); null on failure. */
    public static Bitmap takeScreenshot(View view, int width, int height) {
        if (view == null) return null;
        int w = width > 0 ? width : view.getWidth();
        int h = height > 0 ? height : view.getHeight();
        if (w <= 0 || h <= 0) return null;
        try {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            return bitmap;
        } catch (Throwable e) {
            DLog.e(TAG, "takeScreenshot: " + e.getMessage());
            return null;
        }
    }

    /**
     * Base64 (no line breaks) of an image: bitmap encoded as imgFormat ("png", else JPEG) when
     * given, else the bytes of the file at imgPath; null when there is nothing to read.
     */
    public static String imgToBase64(String imgPath, Bitmap bitmap, String imgFormat) {
        try {
            byte[] bytes;
            if (bitmap != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress("png".equalsIgnoreCase(imgFormat)
                        ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
                bytes = out.toByteArray();
            } else if (imgPath != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = new FileInputStream(imgPath)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
                bytes = out.toByteArray();
            } else {
                return null;
            }
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            DLog.e(TAG, "imgToBase64: " + e.getMessage());
            return null;
        }
    }
}
