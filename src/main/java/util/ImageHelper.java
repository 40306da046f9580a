/*
 * Copies a picked picture's content Uri into a new PNG-named file in EmDjTemp, so later steps can
 * work on a plain file. The constructor does the copy, and getCropUri and getFilePath expose the
 * same file as a file Uri or a path. The static deleteFiles clears the folder's files afterwards.
 */
package util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A picked picture copied into EmDjTemp on external storage, so that the crop screen can write
 * its result back into a file of the app's own.
 */
public class ImageHelper {

    private final File file;

    public ImageHelper(Context context, Uri uri) {
        File dir = new File(Environment.getExternalStorageDirectory(), "EmDjTemp");
        dir.mkdirs();
        // The millisecond timestamp in the name gives each pick its own file.
        file = new File(dir, "pick_" + System.currentTimeMillis() + ".png");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // The file is created here, so if openInputStream gave null it stays empty.
            out = new FileOutputStream(file);
            if (in != null) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed whatever happened, and close skips the one that was never
            // opened.
            close(in);
            close(out);
        }
    }

    public Uri getCropUri() {
        // Points at the same file as getFilePath, so whatever is written through this Uri can be
        // read back from that path.
        return Uri.fromFile(file);
    }

    public String getFilePath() {
        return file.getAbsolutePath();
    }

    /**
     * Deletes the files in the folder (not the folder itself).
     */
    public static void deleteFiles(String dirPath) {
        // listFiles gives null when the path is missing or is not a folder.
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Only plain files are deleted; subfolders and their contents are left in place.
            if (f.isFile()) {
                f.delete();
            }
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
