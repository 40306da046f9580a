/*
 * Loads, turns and scales document pictures as bitmaps. loadSampledBitmap reads the picture size
 * first and then decodes once, at a reduction that fits the pixel cap. rotateBitmap and
 * scaleBitmap each build a new bitmap from the one they are given.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picture helpers for the document camera's results.
 */
public class ImageUtils {

    /**
     * The picture in the file, decoded at the largest power-of-two reduction that keeps it
     * within maxPixels pixels; null when the file is missing or no picture.
     */
    public static Bitmap loadSampledBitmap(File file, int maxPixels) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass fills outWidth and outHeight without building a bitmap.
        options.inJustDecodeBounds = true;
        decode(file, options);
        int sample = 1;
        // The long cast keeps the product from overflowing; e.g. 4000x3000 with a cap of 2073600
        // needs sample 4, which gives 1000x750.
        while ((long) (options.outWidth / sample) * (options.outHeight / sample) > maxPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decode(file, options);
    }

    private static Bitmap decode(File file, BitmapFactory.Options options) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            // An IOException while opening or reading yields null, as for a missing file.
            return null;
        }
    }

    /**
     * The picture lying landscape, as the document frame lies: a portrait one is turned a
     * quarter clockwise, a landscape one is returned as it is.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap) {
        // A square picture counts as landscape and comes back unchanged; a 1200x1600 one becomes
        // 1600x1200.
        if (bitmap == null || bitmap.getHeight() <= bitmap.getWidth()) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The picture scaled to width x height. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // The aspect ratio is not kept; filtering smooths the result.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
