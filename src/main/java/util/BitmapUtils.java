/*
 * Shrinks image bytes to a JPEG of at most 32 KB for a share thumbnail. It first re-encodes the
 * image and then halves its size until the result fits or a side reaches 16 px.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    private static final int MAX_THUMB_BYTES = 32 * 1024;

    /**
     * Image bytes made small enough for a share thumbnail (at most 32 KB, JPEG), halving the
     * picture until it fits. With recycle set the decoded bitmaps are recycled when done.
     */
    public static byte[] compressThumb(byte[] data, boolean recycle) {
        // Data already within 32 KB is returned untouched, whatever its format; null comes back as
        // null.
        if (data == null || data.length <= MAX_THUMB_BYTES) {
            return data;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            // Bytes that cannot be decoded as an image give null.
            return null;
        }
        byte[] result = data;
        int quality = 90;
        while (true) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            result = out.toByteArray();
            // The 16 px floor ends the loop even when the result is still too big. For example,
            // 1000 by 800 becomes 500 by 400 and then 250 by 200.
            if (result.length <= MAX_THUMB_BYTES || bitmap.getWidth() <= 16 || bitmap.getHeight() <= 16) {
                break;
            }
            // Integer halving, so an odd side loses its half pixel; 999 becomes 499.
            Bitmap smaller = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
            if (recycle) {
                bitmap.recycle();
            }
            bitmap = smaller;
            // Only the first encoding uses quality 90; every smaller copy is encoded at 80.
            quality = 80;
        }
        if (recycle) {
            bitmap.recycle();
        }
        return result;
    }
}
